/*
 * Writes a bitmap as a JPEG at quality 90 into a fixed folder on external storage.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.addpics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * 缩小后的图片保存到存储卡的myimage/formats/下
 */
public class FileUtils {
	public static void saveBitmap(Bitmap bm, String picName) {
		// Directory creation is attempted every call; its result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory() + "/myimage/formats/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// The ".JPEG" suffix is appended to picName, and an existing file with that name is
			// overwritten.
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
