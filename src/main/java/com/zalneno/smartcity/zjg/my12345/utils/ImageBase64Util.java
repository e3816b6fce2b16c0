/*
 * Compresses a bitmap to JPEG at quality 80 in memory and returns the bytes Base64-encoded as a
 * string.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class ImageBase64Util {
	/**
	 * 图片压缩为JPEG后转Base64字符串。
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeBytes(out.toByteArray());
	}
}
