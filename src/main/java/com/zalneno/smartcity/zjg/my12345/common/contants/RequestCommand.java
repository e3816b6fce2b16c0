/*
 * Maps each bus ticket command to the path that HttpRequestEntity appends to the server host.
 * Every path starts with "/", so the host is concatenated with no separator in between.
 */
package com.zalneno.smartcity.zjg.my12345.common.contants;

public class RequestCommand {
	public static enum BUS_COMMAND {
		BUS_ADD_PASSENGER("/BUS_ADD_PASSENGER"),
		BUS_DELETE_PASSENGER("/BUS_DELETE_PASSENGER"),
		BUS_EDIT_PASSENGER("/BUS_EDIT_PASSENGER"),
		BUS_GET_AREA("/BUS_GET_AREA"),
		BUS_GET_ORDER_DETAIL("/BUS_GET_ORDER_DETAIL"),
		BUS_GET_ORDER_PASSENGER("/BUS_GET_ORDER_PASSENGER"),
		BUS_GET_PASSENGER("/BUS_GET_PASSENGER"),
		BUS_NEW_SUBMIT_ORDER("/BUS_NEW_SUBMIT_ORDER"),
		BUS_ORDER_TN("/BUS_ORDER_TN"),
		BUS_SUBMIT_ORDER("/BUS_SUBMIT_ORDER");

		private final String value;

		private BUS_COMMAND(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
