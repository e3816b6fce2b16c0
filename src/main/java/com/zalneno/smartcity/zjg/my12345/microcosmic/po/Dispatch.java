/*
 * Comment subtype holding a dispatch's comment text, time and receiver name. Its upper-case fields
 * are read through getters and have no setters.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.po;

/**
 * 转办意见
 */
public class Dispatch extends Comment {
	private static final long serialVersionUID = 1L;

	private String DISPATCH_COMMENT;
	private String DISPATCH_TIME;
	private String RECEIVER_NAME;

	public String getDISPATCH_COMMENT() {
		return DISPATCH_COMMENT;
	}

	public String getDISPATCH_TIME() {
		return DISPATCH_TIME;
	}

	public String getRECEIVER_NAME() {
		return RECEIVER_NAME;
	}
}
