// Stand-in for the AndBase library's com.ab.util.AbStrUtil (the library isn't served here): only the
// member the app calls.
package com.ab.util;

public class AbStrUtil {
	/** True for null or a string of nothing but white space. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
