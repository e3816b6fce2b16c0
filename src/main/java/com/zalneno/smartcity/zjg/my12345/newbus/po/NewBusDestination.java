/*
 * Holds one destination by its Chinese name, which toString also returns.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;

//汽车票目的地
public class NewBusDestination implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cnName;//目的地中文名

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	@Override
	public String toString() {
		return cnName;
	}
}
