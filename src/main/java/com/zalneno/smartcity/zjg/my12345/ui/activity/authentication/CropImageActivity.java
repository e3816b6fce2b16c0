/*
 * Lets the user rotate and crop a picture before it is saved. onCreate decodes the "PATH" file,
 * downsampling it so the longer side is at most MAX_SIDE. If that fails it cancels at once;
 * otherwise the bitmap goes into CropImageView. The rotate buttons replace the view's bitmap with
 * a turned copy, so later rotations and the crop act on the turned image. Save writes the cropped
 * bitmap as JPEG into the cache directory and returns its path.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture named by the "PATH" extra to the frame the user places on it (turning it first if
 * needed) and returns the cropped file's path under "PATH" with RESULT_OK. Cancel returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity {
	/** The picture is decoded at most this many pixels on its longer side. */
	private static final int MAX_SIDE = 1280;
	/**
	 * Holds the working bitmap; rotate and save both read it back from here.
	 */
	private CropImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		// A missing extra yields null from decode, which leads to the same cancel path as an
		// unreadable file.
		Bitmap bitmap = decode(getIntent().getStringExtra("PATH"));
		if (bitmap == null) {
			showToast(this, "图片读取失败", 2000);
			setResult(RESULT_CANCELED);
			finish();
			// The return keeps the button listeners from being set up for a page that is already
			// finishing.
			return;
		}
		cropImageView.setImageBitmap(bitmap);
		findViewById(R.id.rotateLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative angle turns the picture counterclockwise.
				rotate(-90);
			}
		});
		findViewById(R.id.rotateRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(90);
			}
		});
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void rotate(int degrees) {
		// Each turn starts from the view's current bitmap, so two right turns add up to 180
		// degrees.
		Bitmap bitmap = cropImageView.getImageBitmap();
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 degree turn swaps width and height; the last argument, true, filters the pixels
		// while the new bitmap is built.
		cropImageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	private void save() {
		// The millisecond timestamp in the name keeps repeated saves from overwriting each other
		// in the cache directory.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Stored at JPEG quality 90, whatever format the source file had.
				cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closing in finally releases the file even if compress throws.
				out.close();
			}
		} catch (IOException e) {
			// A failed open or close keeps the page open so the user can try again; no result is
			// set.
			showToast(this, "图片保存失败", 2000);
			return;
		}
		Intent data = new Intent();
		// The caller reads the cropped file's path back under the same "PATH" key it sent.
		data.putExtra("PATH", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** The picture at path, sampled down to at most MAX_SIDE on its longer side; null if unreadable. */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until the longer side fits. A 4000x3000 picture gives 4000 >
		// 1280, then 2000 > 1280, then 1000, so the sample is 4 and the decoded picture is about
		// 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// The second pass decodes for real with inSampleSize; it returns null when the file can't
		// be decoded.
		return BitmapFactory.decodeFile(path, options);
	}
}
