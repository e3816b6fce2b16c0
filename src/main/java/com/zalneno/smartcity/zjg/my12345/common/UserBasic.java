/*
 * Serializable holder of a user's basic profile: login name, avatar address, user id, name and
 * level. The fields are exposed through getters only, and the class has no setters.
 */
package com.zalneno.smartcity.zjg.my12345.common;

import java.io.Serializable;

//用户基本信息
public class UserBasic implements Serializable {
	private static final long serialVersionUID = 1L;

	private String login;//登录名
	private String headphotourl;//头像地址
	private String userid;//用户id
	private String name;//姓名
	private String level;//用户级别

	public String getLogin() {
		return login;
	}

	public String getHeadphotourl() {
		return headphotourl;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}
}
