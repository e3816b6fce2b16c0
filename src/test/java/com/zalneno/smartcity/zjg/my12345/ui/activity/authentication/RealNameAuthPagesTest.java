/*
 * Covers the screens that need no other area's flow: the agreement pages opened by type or from
 * registration, and the crop screen on its own. Each crop test writes a red picture with a green
 * rectangle and then reads back which part the crop returned. Agreements are checked both by the
 * URL the WebView loaded and by reading the same asset file.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.RegisterActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.CropImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The agreements and the crop screen: the pages that need no other area's screens. */
public class RealNameAuthPagesTest extends AuthTestCase {

	@Test
	public void eachAgreementOpensWithItsTitleAndPage() throws Exception {
		// Type "1" opens the real-name agreement and type "2" the citizen service agreement; both
		// screens share one title.
		assertAgreement(protocol("1"), "服务协议", "renzhengxieyi.html", "实名认证协议");
		assertAgreement(protocol("2"), "服务协议", "servicexieyi.html", "市民服务用户协议");

		RegisterActivity register = start(RegisterActivity.class);
		// The agreement's name, beside the checkbox: the layout wires its click to showAgreement.
		((ViewGroup) register.findViewById(R.id.agreement_checkbox).getParent()).getChildAt(1).performClick();
		RealNameAuthProtocolContentActivity userProtocol = nextStarted(register, RealNameAuthProtocolContentActivity.class);
		assertAgreement(userProtocol, "市民用户服务协议", "userprotocol.html", "市民用户服务协议");
	}

	@Test
	public void okReturnsTheCentredFrameCutFromThePicture() throws Exception {
		// 400x300: the frame is 80% of the width in an ID card's proportions, centred: (40,49)-(360,251).
		File source = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg"), 400, 300, 40, 49, 360, 251);
		CropImageActivity crop = crop(source);
		click(crop, R.id.okBtn);

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("PATH"));
		// The output is 320 wide, 80% of 400, and 202 high in card proportion. Sampling at (3,3)
		// and (316,198), a few pixels inside opposite corners, shows the cut lines up with the
		// green rectangle.
		assertEquals(320, cropped.getWidth());
		assertEquals(202, cropped.getHeight());
		assertTrue(isGreen(cropped.getPixel(3, 3)));
		assertTrue(isGreen(cropped.getPixel(316, 198)));
	}

	@Test
	public void turningAndDraggingMoveWhatIsCutAndCancelReturnsNothing() throws Exception {
		// The picture is green only in its left 100 columns, so after a quarter turn to the right
		// that strip becomes the top 100 rows.
		File source = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg"), 400, 300, 0, 0, 100, 300);
		CropImageActivity crop = crop(source);
		click(crop, R.id.rotateRight);
		CropImageView view = (CropImageView) crop.findViewById(R.id.crop_image);
		// Turned to 300x400, the frame is 240x151; dragging it far up-left stops at the picture's corner,
		// on what was the green left strip, now on top.
		assertEquals(240, view.getFrame().width());
		drag(view, -1000, -1000);
		assertEquals(0, view.getFrame().left);
		assertEquals(0, view.getFrame().top);
		// Row 50 of a frame pinned to the top-left corner lies within the top 100 rows, so it is
		// green; column 120 is the frame's middle.
		assertTrue(isGreen(view.getCroppedBitmap().getPixel(120, 50)));

		click(crop, R.id.cancelBtn);
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		// Cancel gives RESULT_CANCELED with no intent, so no PATH reaches the caller.
		assertNull(shadowOf(crop).getResultIntent());
	}

	private RealNameAuthProtocolContentActivity protocol(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealNameAuthProtocolContentActivity.class);
		intent.putExtra("type", type);
		return start(RealNameAuthProtocolContentActivity.class, intent);
	}

	private void assertAgreement(RealNameAuthProtocolContentActivity activity, String title, String page, String pageTitle) throws Exception {
		assertEquals(title, text(activity, R.id.tv_title));
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// The WebView loads from the bundled assets. Opening the same asset and finding its title
		// tag proves that the file exists and is the right agreement.
		assertEquals("file:///android_asset/xieyi/" + page, shadowOf(webView).getLastLoadedUrl());
		try (InputStream in = activity.getAssets().open("xieyi/" + page)) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + pageTitle + "</title>"));
		}
	}

	private CropImageActivity crop(File source) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
		intent.putExtra("PATH", source.getPath());
		CropImageActivity crop = start(CropImageActivity.class, intent);
		// The screen must still be open after start, which shows it took the PATH extra and did
		// not close.
		assertFalse(crop.isFinishing());
		return crop;
	}

	private void drag(CropImageView view, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		// The gesture starts at the view's centre, where the frame sits. The move and the up share
		// one point, 10 ms apart, and idle() lets the view apply the drag.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}
}
