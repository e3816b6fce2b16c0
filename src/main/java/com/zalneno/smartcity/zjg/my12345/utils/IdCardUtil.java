/*
 * Reads the birth date and a gender code from an 18- or 15-digit ID number, leaving each part null
 * when it cannot be read.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.util.Date;

public class IdCardUtil {
	/**
	 * 从18位或15位身份证号取出生日期和性别（顺序码奇数为男"0"，偶数为女"1"）；取不到的项为null。
	 */
	public static IdCardEntity getIdCardEntity(String idCard) {
		String id = idCard == null ? "" : idCard.trim();
		Date birthday = null;
		char genderCode = ' ';
		if (id.length() == 18) {
			birthday = DateUtil.stringToDate(id.substring(6, 14), "yyyyMMdd");
			genderCode = id.charAt(16);
		} else if (id.length() == 15) {
			// A 15-digit number holds only yyMMdd at positions 6 to 11, so 19 is put in front.
			birthday = DateUtil.stringToDate("19" + id.substring(6, 12), "yyyyMMdd");
			genderCode = id.charAt(14);
		}
		String gender = null;
		if (genderCode >= '0' && genderCode <= '9') {
			// Digit 7 gives 7 % 2 = 1, so "0"; a non-digit, or any other length, leaves gender
			// null.
			gender = (genderCode - '0') % 2 == 1 ? "0" : "1";
		}
		return new IdCardEntity(gender, birthday);
	}
}
