/*
 * Holds one passenger: id, name, ID card type and number, phone, ticket type and that ticket's
 * price. passengertype is the field NewBusSelectedPassengerAdapter writes when the full or half
 * radio changes and reads to choose the row price. price has only a getter and is filled from
 * outside.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.po;

import java.io.Serializable;

//乘车人
public class NewBusPassenger implements Serializable {
	private static final long serialVersionUID = 1L;

	private String passengerid;//乘车人id
	/**
	 * Only "0" means full; any other value, null included, is treated as half by
	 * NewBusSelectedPassengerAdapter.
	 */
	private String passengertype;//票种：0全票，1半票
	private String name;//姓名
	private String cardtype;//证件类型：1身份证
	private String cardnum;//证件号码
	private String phonenumber;//手机号码
	private String price;//订单中该票的票价

	public String getPassengerid() {
		return passengerid;
	}

	public void setPassengerid(String passengerid) {
		this.passengerid = passengerid;
	}

	public String getPassengertype() {
		return passengertype;
	}

	public void setPassengertype(String passengertype) {
		this.passengertype = passengertype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPrice() {
		return price;
	}
}
