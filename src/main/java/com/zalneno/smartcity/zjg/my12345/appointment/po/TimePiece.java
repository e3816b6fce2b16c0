/*
 * One bookable time window, its start and end kept as unparsed strings; TimePieceListAdapter shows
 * them as begin-end, and HospitalWorkInfo keeps the chosen one.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

import java.io.Serializable;

//门诊时间段
public class TimePiece implements Serializable {
	private static final long serialVersionUID = 1L;

	private String beginTime;//HH:mm
	private String endTime;//HH:mm

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
