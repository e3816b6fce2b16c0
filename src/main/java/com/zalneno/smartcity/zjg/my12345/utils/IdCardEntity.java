/*
 * Holds the gender code and birth date read from an ID number; the package-private constructor
 * limits creation to this package.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.util.Date;

//身份证号中的性别与出生日期
public class IdCardEntity {
	private String gender;//"0"男 "1"女
	private Date birthday;

	IdCardEntity(String gender, Date birthday) {
		this.gender = gender;
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}
}
