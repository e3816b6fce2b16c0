/*
 * Encodes bytes as a single-line Base64 string; null input gives null.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

public class Base64 {
	/**
	 * Base64编码，不换行。
	 */
	public static String encodeBytes(byte[] source) {
		if (source == null) {
			return null;
		}
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
