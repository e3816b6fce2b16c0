/*
 * Enum constant names are used as the JSON keys for bus ticket request bodies, so renaming a
 * constant changes the key.
 */
package com.zalneno.smartcity.zjg.my12345.common.contants;

public class RequestBodyKey {
	public static enum BUS_KEY {
		bookingmobile, bookingname, curpage, fullprice, fullTicketNum, halfprice, halfTicketNum,
		isbuyinsurance, name, offstationcode, order_amt, order_date, order_no, order_time, orderid,
		passengerinfo, passengerlist, price, shift, startDate, startStation, startTime, terminalStation,
		userid;
	}
}
