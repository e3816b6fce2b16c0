/*
 * Serializable base with no fields; Dispatch and Reply extend it.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.po;

import java.io.Serializable;

/**
 * 求助的处理意见：转办意见（Dispatch）或回复意见（Reply）
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
}
