/*
 * Read-only holder of a user's identity card number, mobile, email and id; with no setters or
 * constructors here, the fields stay null unless filled by deserialization or reflection.
 */
package com.zalneno.smartcity.zjg.my12345.common;

import java.io.Serializable;

//用户认证信息
public class UserAuth implements Serializable {
	private static final long serialVersionUID = 1L;

	private String idcardcode;//身份证号
	private String mobilenum;//手机号
	private String email;//邮箱
	private String userid;//用户id

	public String getIdcardcode() {
		return idcardcode;
	}

	public String getMobilenum() {
		return mobilenum;
	}

	public String getEmail() {
		return email;
	}

	public String getUserid() {
		return userid;
	}
}
