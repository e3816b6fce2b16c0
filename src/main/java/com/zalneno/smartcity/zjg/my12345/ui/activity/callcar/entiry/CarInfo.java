/*
 * Plain serializable record of a car's position and its order, with a getter and setter per field
 * and no other logic.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.entiry;

import java.io.Serializable;

public class CarInfo implements Serializable{
	private double carLongitude;
	private double carLatitude;
	/**
	 * orderId, state and carNo are all doubles, so an id such as 12345 is held as 12345.0; carNo
	 * here is numeric, unlike the String carNo in TaxiOrder.
	 */
	private double orderId;
	private double state;
	private double carNo;
	
	public double getCarLongitude() {
		return carLongitude;
	}
	public void setCarLongitude(double carLongitude) {
		this.carLongitude = carLongitude;
	}
	public double getCarLatitude() {
		return carLatitude;
	}
	public void setCarLatitude(double carLatitude) {
		this.carLatitude = carLatitude;
	}
	public double getOrderId() {
		return orderId;
	}
	public void setOrderId(double orderId) {
		this.orderId = orderId;
	}
	public double getState() {
		return state;
	}
	public void setState(double state) {
		this.state = state;
	}
	public double getCarNo() {
		return carNo;
	}
	public void setCarNo(double carNo) {
		this.carNo = carNo;
	}

}
