/*
 * Formats and parses dates with java.text.SimpleDateFormat in the Chinese locale, building a new
 * formatter on every call so no formatter is shared between threads. Parsing is strict:
 * stringToDate rejects out-of-range fields and any unparsed trailing text. StringToDate tries each
 * entry of PATTERNS in turn and returns the first full match.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/**
	 * 按格式输出日期，日期为空时返回""。
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		if (pattern == null) {
			pattern = DEFAULT_PATTERN;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getFormatDate(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	/**
	 * 按格式解析整个字符串，不能解析时返回null。
	 */
	public static Date stringToDate(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		text = text.trim();
		if (text.length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Non-lenient mode makes 2015-02-30 fail instead of rolling over to March 2.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		// The index check rejects partial matches: "2015-03-12 10" against "yyyy-MM-dd" parses
		// only to index 10 of 13, so null is returned.
		if (date == null || position.getIndex() != text.length()) {
			return null;
		}
		return date;
	}

	/**
	 * 依次按"yyyy-MM-dd HH:mm:ss"等常用格式解析，不能解析时返回null。
	 */
	public static Date StringToDate(String text) {
		for (String pattern : PATTERNS) {
			Date date = stringToDate(text, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * 日期加减天数。
	 */
	public static Date dsDay_Date(Date date, int days) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Negative days subtract, and months and years roll over, so January 31 plus 1 gives
		// February 1; the default time zone of Calendar.getInstance() applies.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
