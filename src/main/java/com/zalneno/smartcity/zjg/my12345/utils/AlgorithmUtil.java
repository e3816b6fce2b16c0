/*
 * Static helpers for a lowercase-hex SHA-1 digest, a password strength score, Base64-to-UTF-8
 * decoding and request signing built on that digest.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import com.google.gson.Gson;

public class AlgorithmUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * UTF-8字节的SHA-1摘要，小写十六进制。
	 */
	public static String SHA1(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Writes the high nibble then the low one; masking with 0xF drops sign extension,
				// so byte -1 becomes "ff".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide SHA-1, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 密码强度：包含数字、字母、其他字符中的几类，1弱 2中 3强。
	 */
	public static int getPwdStrength(String password) {
		boolean digit = false;
		boolean letter = false;
		boolean other = false;
		if (password != null) {
			for (int i = 0; i < password.length(); i++) {
				char c = password.charAt(i);
				// Only ASCII digits and letters have their own classes; a Chinese character counts
				// as "other". "abc123" scores 2.
				if (c >= '0' && c <= '9') {
					digit = true;
				} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
					letter = true;
				} else {
					other = true;
				}
			}
		}
		int strength = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
		// A null or empty password still scores 1.
		return Math.max(strength, 1);
	}

	/**
	 * Base64解码为UTF-8字符串，内容不是Base64时返回""。
	 */
	public static String getUTF8StringByBase64String(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * 请求签名：SHA1(appId + body的JSON + signKey)。
	 */
	public static String signRequest(String appId, Map<String, Object> body, String signKey) {
		// Gson writes the map in its iteration order, so the same entries in a different order
		// yield a different signature.
		return SHA1(appId + new Gson().toJson(body) + signKey);
	}
}
