/*
 * Runs the version check twice, silently and then manually, against a server whose release matches
 * the app.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zalneno.smartcity.zjg.my12345.updateVersion.utils.UpdataVersionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The version check with no newer version, silent (as at start) and manual: the app is versionCode 1. */
public class UpdataVersionTest extends HomeTestCase {

	@Test
	public void sameVersionOffersNothingAndAManualCheckSaysSo() {
		Activity activity = start(LoginActivity.class);
		new UpdataVersionUtil(activity, false).update(false);
		// Checks run one after the other: once the manual one has answered, the silent one has too.
		new UpdataVersionUtil(activity, true).update(true);
		waitFor(() -> "当前已是最新版本".equals(toast()));
		// Neither check opened a dialog; the manual one reports only through its toast.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
