/*
 * Validates ID numbers: 18 characters need a real birth date and a check character matching the
 * first 17 digits, and 15 digits need only a real birth date.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.util.Calendar;
import java.util.Date;

public class IdCardVerified {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 身份证号校验：18位（出生日期有效，末位为ISO 7064 MOD 11-2校验码，可为X）或15位（出生日期有效）。
	 */
	public static boolean IDCardValidate(String idCard) {
		if (idCard == null) {
			return false;
		}
		if (idCard.matches("\\d{17}[0-9Xx]")) {
			if (!isValidBirthday(idCard.substring(6, 14))) {
				return false;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum's remainder indexes CHECK_CODES: a sum of 134 leaves 134 % 11 = 2,
			// so the last character must be X or x.
			return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
		}
		if (idCard.matches("\\d{15}")) {
			return isValidBirthday("19" + idCard.substring(6, 12));
		}
		return false;
	}

	private static boolean isValidBirthday(String yyyyMMdd) {
		Date birthday = DateUtil.stringToDate(yyyyMMdd, "yyyyMMdd");
		// Dates that fail strict parsing, lie in the future or fall before 1900 are refused.
		if (birthday == null || birthday.after(new Date())) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(birthday);
		return calendar.get(Calendar.YEAR) >= 1900;
	}
}
