/*
 * Fits NewBusSubmitOrderSuccess to the older ticket flow by choosing UPPayActivity for payment and
 * BusEntryActivity as the return page.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.bus;

import com.zalneno.smartcity.zjg.my12345.ui.activity.BusEntryActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.UPPayActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusSubmitOrderSuccess;

/**
 * 订单提交成功（旧版购票流程，extra "busOrder"为BusOrder）：同新版，支付交给UPPayActivity，返回BusEntryActivity
 */
public class BusSubmitOrderSuccess extends NewBusSubmitOrderSuccess {

	@Override
	protected Class<?> getPayActivityClass() {
		// The parent starts this class for payment; it is the older flow's subclass of
		// NewUPPayActivity.
		return UPPayActivity.class;
	}

	@Override
	protected Class<?> getEntryActivityClass() {
		// The page the parent flow returns to when it leaves this order.
		return BusEntryActivity.class;
	}
}
