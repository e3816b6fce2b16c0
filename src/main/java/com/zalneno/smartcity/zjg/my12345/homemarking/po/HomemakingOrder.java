/*
 * Serializable record of one homemaking service order, with its status, merchant name, address and
 * phone, service item, request time, rating and comment, read and written only through getters and
 * setters. Every String field starts as "", so a fresh order returns no null text, though a setter
 * can still store null.
 */
package com.zalneno.smartcity.zjg.my12345.homemarking.po;

import java.io.Serializable;

//已订单的完成状态实体类
public class HomemakingOrder implements Serializable{
	/**
	 * Status, rating and time are all kept as raw strings, and nothing here parses or checks them.
	 */
	private String ServiceStatus = "";//服务状态
	private String RowID = "";//服务请求id
	private String ComName = "";//商家名称
	private String ComAddress = "";//商家地址
	private String ComTel = "";//商家电话
	private String Satisfaction = "";//服务满意度
	private String Comment = "";//评论
	private String RequestDate = "";//请求时间
	private String ComServiceField = "";//家政服务项目
	/**
	 * Defaults to false, so the order counts as hidden until setVisable(true) is called.
	 */
	private boolean isVisable;//该订单在用户订单详情中是否可见，只在用户订单详情中使用
	
	public boolean isVisable() {
		return isVisable;
	}

	public void setVisable(boolean isVisable) {
		this.isVisable = isVisable;
	}

	public String getRequestDate() {
		return RequestDate;
	}

	public void setRequestDate(String requestDate) {
		RequestDate = requestDate;
	}

	public String getComServiceField() {
		return ComServiceField;
	}

	public void setComServiceField(String comServiceField) {
		ComServiceField = comServiceField;
	}

	public String getComName() {
		return ComName;
	}

	public void setComName(String comName) {
		ComName = comName;
	}

	public String getComAddress() {
		return ComAddress;
	}

	public void setComAddress(String comAddress) {
		ComAddress = comAddress;
	}

	public String getComTel() {
		return ComTel;
	}

	public void setComTel(String comTel) {
		ComTel = comTel;
	}

	public String getSatisfaction() {
		return Satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		Satisfaction = satisfaction;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getRowID() {
		return RowID;
	}

	public void setRowID(String rowID) {
		RowID = rowID;
	}

	public String getServiceStatus() {
		return ServiceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		ServiceStatus = serviceStatus;
	}
	
}
