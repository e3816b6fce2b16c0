/*
 * Serializable record of one taxi order: customer contact, pickup and destination with
 * coordinates, and the order's id, state, wait time and car number, with a getter and setter per
 * field and no other logic. Every String field starts as the empty string and every double as 0.0,
 * so a getter returns null only after its setter was passed null. CallCarHistoryInfoAdapter relies
 * on this when it compares these strings against "" and truncates orderId and state to ints for a
 * row.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.entiry;

import java.io.Serializable;

public class TaxiOrder implements Serializable {

	/**
	 * Destination coordinates stay at 0.0 until a setter runs.
	 */
	private double desLongitude;
	private double desLatitude;
	private String taxiPhone = "";
	private String time = "";

	public double getDesLongitude() {
		return desLongitude;
	}

	public void setDesLongitude(double desLongitude) {
		this.desLongitude = desLongitude;
	}

	public double getDesLatitude() {
		return desLatitude;
	}

	public void setDesLatitude(double desLatitude) {
		this.desLatitude = desLatitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTaxiPhone() {
		return taxiPhone;
	}

	public void setTaxiPhone(String taxiPhone) {
		this.taxiPhone = taxiPhone;
	}

	/**
	 * These fields sit in the middle of the class, but all instance field initializers run during
	 * construction, so their "" defaults are in place before any getter can be called.
	 */
	private String phone = "";
	private String callBackPhone = "";
	private String customName = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCallBackPhone() {
		return callBackPhone;
	}

	public void setCallBackPhone(String callBackPhone) {
		this.callBackPhone = callBackPhone;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public double getGender() {
		return gender;
	}

	public void setGender(double gender) {
		this.gender = gender;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPickupPlace() {
		return pickupPlace;
	}

	public void setPickupPlace(String pickupPlace) {
		this.pickupPlace = pickupPlace;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getStreetId() {
		return streetId;
	}

	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}

	public String getBuildingNo() {
		return buildingNo;
	}

	public void setBuildingNo(String buildingNo) {
		this.buildingNo = buildingNo;
	}

	public String getServiceTypeId() {
		return serviceTypeId;
	}

	public void setServiceTypeId(String serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}

	public double getCustLongitude() {
		return custLongitude;
	}

	public void setCustLongitude(double custLongitude) {
		this.custLongitude = custLongitude;
	}

	public double getCustLatitude() {
		return custLatitude;
	}

	public void setCustLatitude(double custLatitude) {
		this.custLatitude = custLatitude;
	}

	public double getDestStreetId() {
		return destStreetId;
	}

	public void setDestStreetId(double destStreetId) {
		this.destStreetId = destStreetId;
	}

	public double getCarNum() {
		return carNum;
	}

	public void setCarNum(double carNum) {
		this.carNum = carNum;
	}

	public double getCustomerNum() {
		return customerNum;
	}

	public void setCustomerNum(double customerNum) {
		this.customerNum = customerNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(double creditCard) {
		this.creditCard = creditCard;
	}

	public double getAirport() {
		return airport;
	}

	public void setAirport(double airport) {
		this.airport = airport;
	}

	private double gender;
	private String account = "";
	private String pickupPlace = "";
	private String destination = "";
	private String instruction = "";
	private String streetId = "";
	private String buildingNo = "";
	private String serviceTypeId = "";
	private double custLongitude;
	private double custLatitude;
	private double destStreetId;
	private double carNum;
	private double customerNum;
	private String remark = "";
	private double creditCard;
	private double airport;

	/**
	 * orderId is a double, so a whole-number id such as 12345 is held as 12345.0 and has to be
	 * truncated for display.
	 */
	private double orderId;

	public double getOrderId() {
		return orderId;
	}

	public void setOrderId(double orderId) {
		this.orderId = orderId;
	}

	public String getWaitedCarTime() {
		return waitedCarTime;
	}

	public void setWaitedCarTime(String waitedCarTime) {
		this.waitedCarTime = waitedCarTime;
	}

	/**
	 * CallCarHistoryInfoAdapter gives state codes 0 to 5 a label and shows the licence block only
	 * for 4; any other value gets a blank status there.
	 */
	public double getState() {
		return state;
	}

	public void setState(double state) {
		this.state = state;
	}

	/**
	 * carNo is a String here, while CarInfo stores carNo as a double, so copying between the two
	 * needs a conversion.
	 */
	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	/**
	 * waitedCarTime is the text shown as the order time in a history row; left at "", the row
	 * shows an empty time.
	 */
	private String waitedCarTime = "";
	private double state;
	private String carNo = "";
}
