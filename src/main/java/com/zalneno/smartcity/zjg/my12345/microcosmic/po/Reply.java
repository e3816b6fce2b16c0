/*
 * Comment subtype with two parallel sets of reply fields, camel-case and upper-case, each with its
 * own getter. The class does not choose between them, so callers check which set is filled.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.po;

/**
 * 回复意见；服务器填写其中一组字段
 */
public class Reply extends Comment {
	private static final long serialVersionUID = 1L;

	private String replyContent;
	private String REPLY_CONTENT;
	private String replyTime;
	private String REPLY_TIME_STR;
	private String replierName;
	private String REPLIER_NAME;

	public String getReplyContent() {
		return replyContent;
	}

	public String getREPLY_CONTENT() {
		return REPLY_CONTENT;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getREPLY_TIME_STR() {
		return REPLY_TIME_STR;
	}

	public String getReplierName() {
		return replierName;
	}

	public String getREPLIER_NAME() {
		return REPLIER_NAME;
	}
}
