/*
 * An eagerly created singleton with no state of its own; startGraber simply forwards each call to
 * NewHttpDepartureGraber's shared instance.
 */
package com.zalneno.smartcity.zjg.my12345.http.protocol.impl;

/**
 * 获取汽车票始发区域及车站（旧版购票流程）：与新版共用同一次请求和就绪标志，见NewHttpDepartureGraber。
 */
public class HttpDepartureGraber {
	private static final HttpDepartureGraber instance = new HttpDepartureGraber();

	private HttpDepartureGraber() {
	}

	public static HttpDepartureGraber getInstance() {
		return instance;
	}

	public void startGraber() {
		NewHttpDepartureGraber.getInstance().startGraber();
	}
}
