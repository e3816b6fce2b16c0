/*
 * Serializable help post with its author, status texts, creation time, photos and location. Only
 * userPhotoUrl and concerned can be set here; the other fields are read-only. Photos stay one
 * comma-separated string, and the creation time is kept as text and parsed on demand.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.po;

import java.io.Serializable;
import java.util.Date;

import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

/**
 * 微观（市民互助）求助
 */
public class Microcosmic implements Serializable {
	private static final long serialVersionUID = 1L;

	private String observeId;// 求助编号
	private String title;
	private String content;
	private String userId;
	private String userName;
	private String userPhotoUrl;
	private String isAnonymous;// "1"：匿名
	private String govStatus;
	private String govStatusZh;
	private String statusZh;
	private String createTime;// yyyy-MM-dd HH:mm:ss
	private String photoUrl;// 逗号分隔的图片地址
	private String location;
	/**
	 * Text form of the follow state; it is separate from the boolean concerned and is not kept in
	 * sync with it.
	 */
	private String isAttention;// "已关注"
	/**
	 * Only this flag can be changed locally, for example when the user follows a post.
	 */
	private boolean concerned;

	public String getObserveId() {
		return observeId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	public String getIsAnonymous() {
		return isAnonymous;
	}

	public String getGovStatus() {
		return govStatus;
	}

	public String getGovStatusZh() {
		return govStatusZh;
	}

	public String getStatusZh() {
		return statusZh;
	}

	/**
	 * Parses createTime on every call, with no caching; the pattern must match how the server
	 * formats that field.
	 */
	public Date getCreateTimeDate() {
		return DateUtil.stringToDate(createTime, "yyyy-MM-dd HH:mm:ss");
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getLocation() {
		return location;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public boolean isConcerned() {
		return concerned;
	}

	public void setConcerned(boolean concerned) {
		this.concerned = concerned;
	}
}
