/*
 * Static state shared by the help-post picture screens: chosen paths, decoded bitmaps and a count.
 * revitionImageSize decodes a picture at a reduced size, and clear() empties everything for the
 * next post.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.addpics;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 发布求助时选择的图片（最多6张）：drr为图片路径，bmp为已解码的缩小图片，max为已解码的张数
 */
public class Bimp {
	/**
	 * Public, mutable and static, with no locking; all access is expected on one thread.
	 */
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按2的幂缩小解码图片，使宽高都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// First pass reads only the dimensions, because inJustDecodeBounds makes decodeStream
		// return no bitmap.
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power-of-two shift that brings both sides to 1000 or less. For
		// example, 4000x3000 needs i=2 (1000x750), giving inSampleSize 4; a 1000-pixel side is
		// left as is.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		// The first stream was consumed and closed, so the file is opened again for the real
		// decode.
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * Resets all three together so the counts and lists stay consistent.
	 */
	public static void clear() {
		bmp.clear();
		drr.clear();
		max = 0;
	}
}
