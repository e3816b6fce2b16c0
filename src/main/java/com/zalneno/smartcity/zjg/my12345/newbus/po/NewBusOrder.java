/*
 * Holds a bus order as returned on submission: order id and state, the shift's date, time,
 * stations and gate, and the per-ticket prices and ticket counts. Amounts stay strings; only state
 * has a setter, so every other field is read-only here and filled from outside.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;
import java.util.Date;

//汽车票订单（提交订单返回）
public class NewBusOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderid;//订单号
	private String price;//订单总价
	/**
	 * Only "01" is given a meaning here; state_zh carries the readable text alongside it.
	 */
	private String state;//订单状态：01待支付
	private String state_zh;//订单状态说明
	private Date createtime;//下单时间
	private String shift;//车次
	private String startdate;//发车日期 yyyyMMdd
	private String starttime;//发车时间 HHmm
	private String onstation;//上车站
	private String offstation;//下车站
	private String gate;//检票口
	private String fullprice;//全价
	private String halfprice;//半价
	/**
	 * Boxed Double, so a missing count is null rather than zero and must be checked before
	 * unboxing.
	 */
	private Double fullticketnum;//全票张数
	private Double halfticketnum;//半票张数

	public String getOrderid() {
		return orderid;
	}

	public String getPrice() {
		return price;
	}

	public String getState() {
		return state;
	}

	/**
	 * Changes only this local object; it does not update the order anywhere else.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getState_zh() {
		return state_zh;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public String getShift() {
		return shift;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getOnstation() {
		return onstation;
	}

	public String getOffstation() {
		return offstation;
	}

	public String getGate() {
		return gate;
	}

	public String getFullprice() {
		return fullprice;
	}

	public String getHalfprice() {
		return halfprice;
	}

	public Double getFullticketnum() {
		return fullticketnum;
	}

	public Double getHalfticketnum() {
		return halfticketnum;
	}
}
