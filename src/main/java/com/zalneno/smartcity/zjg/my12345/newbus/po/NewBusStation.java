/*
 * Holds one departure station by name and code; toString gives the name, so the object displays as
 * its name.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;

//汽车票始发车站
public class NewBusStation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;//车站名称
	private String code;//车站编码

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

	@Override
	public String toString() {
		return name;
	}
}
