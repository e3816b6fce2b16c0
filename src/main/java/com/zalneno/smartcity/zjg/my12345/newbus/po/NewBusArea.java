/*
 * Holds one departure area, its name and code, and the list of stations inside it; toString gives
 * the name, so the object shows as its name wherever it is turned into text.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;
import java.util.List;

//汽车票始发区域，含所属车站
public class NewBusArea implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;//区域名称
	private String code;//区域编码
	/**
	 * Null until set.
	 */
	private List<NewBusStation> busStationList;//区域内车站

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<NewBusStation> getBusStationList() {
		return busStationList;
	}

	public void setBusStationList(List<NewBusStation> busStationList) {
		this.busStationList = busStationList;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}
}
