/*
 * Holds one bus shift: departure date and time, boarding and alighting stations, start and end
 * stations, full and half price, and remaining seats. All are strings; NewBusShiftjAdapter turns a
 * four-character starttime into HH:mm.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;

//汽车班次
public class NewBusShift implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shift;//车次
	private String startdate;//发车日期 yyyyMMdd
	/**
	 * A four-character value such as "0830" is shown as "08:30"; any other length is shown
	 * unchanged.
	 */
	private String starttime;//发车时间 HHmm
	private String onstation;//上车站
	private String offstation;//下车站
	private String offstationcode;//下车站编码
	private String price;//全价
	private String halfprice;//半价
	private String startstation;//始发站
	private String terminalstation;//终点站
	private String availablenum;//余票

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

	public String getOffstationcode() {
		return offstationcode;
	}

	public String getPrice() {
		return price;
	}

	public String getHalfprice() {
		return halfprice;
	}

	public String getStartstation() {
		return startstation;
	}

	public String getTerminalstation() {
		return terminalstation;
	}

	public String getAvailablenum() {
		return availablenum;
	}
}
