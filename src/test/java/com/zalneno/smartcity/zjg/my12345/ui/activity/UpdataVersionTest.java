package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalneno.smartcity.zjg.my12345.updateVersion.utils.UpdataVersionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check the home screen runs at start (silent) and a manual one: the app is versionCode 1. */
public class UpdataVersionTest extends HomeTestCase {

	@Test
	public void newerVersionOffersItsDownloadInTheBrowser() {
		server.home.release(2, "1.1", "http://127.0.0.1:" + PORT + "/download/app-1.1.apk");
		Activity activity = start(LoginActivity.class);
		new UpdataVersionUtil(activity, false).update(false);
		assertEquals("发现新版本1.1，是否下载？", awaitAlert());

		press(DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:" + PORT + "/download/app-1.1.apk", browser.getDataString());
	}

	@Test
	public void sameOrOlderVersionOffersNothingAndAManualCheckSaysSo() {
		Activity activity = start(LoginActivity.class);
		new UpdataVersionUtil(activity, false).update(false);
		// Checks run one after the other: once the manual one has answered, the silent one has too.
		new UpdataVersionUtil(activity, true).update(true);
		waitFor(() -> "当前已是最新版本".equals(toast()));
		assertNull(ShadowDialog.getLatestDialog());

		server.home.release(0, "0.9", "http://127.0.0.1:" + PORT + "/download/app-0.9.apk");
		new UpdataVersionUtil(activity, false).update(false);
		new UpdataVersionUtil(activity, true).update(true);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
