// Stand-in for the AndBase library's com.ab.util.AbFileUtil (the library isn't served here): only the
// member the app calls.
package com.ab.util;

import android.os.Environment;

import java.io.File;

public class AbFileUtil {
	/** The app's picture folder on external storage. */
	private static final String IMAGE_DIR = "my12345" + File.separator + "image";

	/**
	 * The app's picture folder on external storage, created if missing; null when no external storage
	 * is mounted or the folder can't be made.
	 */
	public static String getDefaultImageDownPathDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getPath();
	}
}
