/*
 * Base for the real-name tests. picture() writes the JPEGs that the camera and gallery paths feed
 * in, cropCentred() accepts the crop screen's default frame and hands its result back to the
 * caller, and isGreen() checks which region ended up in the output. idle() drains the main looper
 * so that work queued by a click has run before the next assertion.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real-name screens: real bitmaps, a phone with its storage card in, pictures to crop, other users. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AuthTestCase extends AppTestCase {
	@Before
	public void storageCardIn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Writes a JPEG of width x height in red, with a green rectangle where the centred crop frame falls. */
	protected static File picture(File file, int width, int height, int frameLeft, int frameTop, int frameRight, int frameBottom) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, green);
		// The parent directory is created first because the path may be a camera output path
		// chosen by the screen. Quality 95 JPEG still shifts colours slightly, which isGreen
		// allows for.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** The crop screen the caller opened: OK on the centred frame, and its result back to the caller. */
	protected void cropCentred(Activity caller) {
		CropImageActivity crop = nextStarted(caller, CropImageActivity.class);
		click(crop, R.id.okBtn);
		returnResult(caller, crop);
	}

	protected static boolean isGreen(int pixel) {
		// Thresholds are used rather than equality with Color.GREEN because JPEG is lossy; a red
		// pixel fails both tests.
		return Color.green(pixel) > 200 && Color.red(pixel) < 60;
	}

	/** The main looper run dry: what the screens do after a click. */
	protected void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
