/*
 * Failure isn't stored apart: a non-null message means failure, and setting it back to null makes
 * the result a success again.
 */
package com.zalneno.smartcity.zjg.my12345.common;

/**
 * 处理结果：设置了提示信息即为失败。
 */
public class HandleResult {
	private String message = null;

	public boolean isFail() {
		return message != null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
