/*
 * Holds the pick-up data of a paid order: stations, shift, ticket counts, departure time, gate,
 * state and total, plus the pick-up code and key. All fields are read-only here and must be filled
 * from outside.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;

//已支付汽车票订单的取票信息
public class NewBusOrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderid;//订单号
	private String onstation;//上车站
	private String offstation;//下车站
	private String shift;//车次
	/**
	 * Boxed Doubles; a null count must be checked before unboxing.
	 */
	private Double fullticketnum;//全票张数
	private Double halfticketnum;//半票张数
	/**
	 * The code and key below are used together to collect the tickets.
	 */
	private String fetchticketcode;//取票号
	private String fetchticketkey;//取票密码
	private String starttime;//发车时间
	private String gate;//检票口
	private String state;//订单状态
	private String price;//订单总价

	public String getOrderid() {
		return orderid;
	}

	public String getOnstation() {
		return onstation;
	}

	public String getOffstation() {
		return offstation;
	}

	public String getShift() {
		return shift;
	}

	public Double getFullticketnum() {
		return fullticketnum;
	}

	public Double getHalfticketnum() {
		return halfticketnum;
	}

	public String getFetchticketcode() {
		return fetchticketcode;
	}

	public String getFetchticketkey() {
		return fetchticketkey;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getGate() {
		return gate;
	}

	public String getState() {
		return state;
	}

	public String getPrice() {
		return price;
	}
}
