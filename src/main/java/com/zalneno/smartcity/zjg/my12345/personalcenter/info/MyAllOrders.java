/*
 * Wraps one entry of the order list, which may be a bus order, a reservation or a homemaking
 * order; the mType passed to the constructor tells which. Nothing enforces that only the matching
 * order field is set. Button text, passenger name and photo URL are extra display values.
 */
package com.zalneno.smartcity.zjg.my12345.personalcenter.info;

import java.io.Serializable;

import com.zalneno.smartcity.zjg.my12345.appointment.po.Reservation;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusOrder;
import com.zalneno.smartcity.zjg.my12345.homemarking.po.HomemakingOrder;

//我的订单中的一行：mType 0 汽车票，1 预约挂号，2 家政服务
public class MyAllOrders implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so the type of an entry is fixed once it is constructed.
	 */
	private int mType;
	private BusOrder busOrder;
	private Reservation reservation;
	private HomemakingOrder homemakingOrder;
	/**
	 * Starts empty rather than null, so it can be shown without a null check.
	 */
	private String buttonText = "";
	private String passengerName;
	private String photoUrl;

	public MyAllOrders(int mType) {
		this.mType = mType;
	}

	public int getmType() {
		return mType;
	}

	public BusOrder getBusOrder() {
		return busOrder;
	}

	public void setBusOrder(BusOrder busOrder) {
		this.busOrder = busOrder;
	}

	public Reservation getReservation() {
		return reservation;
	}

	public void setReservation(Reservation reservation) {
		this.reservation = reservation;
	}

	public HomemakingOrder getHomemakingOrder() {
		return homemakingOrder;
	}

	public void setHomemakingOrder(HomemakingOrder homemakingOrder) {
		this.homemakingOrder = homemakingOrder;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
