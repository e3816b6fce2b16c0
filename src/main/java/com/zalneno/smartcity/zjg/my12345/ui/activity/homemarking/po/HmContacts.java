/*
 * Serializable holder for one home-service contact, passed between screens as an intent extra. The
 * editor reads name, address and phone from it and sends id truncated to an int. selected is set
 * only on the client.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po;

import java.io.Serializable;

/**
 * 家政常用联系人
 */
public class HmContacts implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A number: screens compare ids with ==.
	 */
	private double id;// 联系人Id
	private String userName;// 姓名
	private String phone;// 电话
	private String address;// 地址
	private String citizenNo;// 市民卡号
	private boolean selected;// 是否选中，仅客户端使用

	public double getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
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
