/*
 * Holds one person who can be booked for: identity, card and citizen numbers, mobile and sex code,
 * all as strings, plus a selection flag.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

import java.io.Serializable;

//就诊人
public class Patient implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String sex;//"0"男 "1"女
	private String patientCardNo;
	private String mobile;
	private String citizenNo;//市民卡号
	/**
	 * Not transient, so a serialized Patient carries its selection state along.
	 */
	private boolean selected;//是否已选（仅客户端）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPatientCardNo() {
		return patientCardNo;
	}

	public void setPatientCardNo(String patientCardNo) {
		this.patientCardNo = patientCardNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCitizenNo() {
		return citizenNo;
	}

	public void setCitizenNo(String citizenNo) {
		this.citizenNo = citizenNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
