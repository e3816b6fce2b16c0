/*
 * Has no layout: it hands the trace number to the UnionPay plugin as soon as it is created, then
 * routes on the result in onActivityResult. A success opens NewBusPaySuccessAction with orderId
 * and style. A cancel or failure goes through payFinished. In the purchase flow, style "0",
 * payFinished returns to the entry screen with a message and the order details; for any other
 * style it just closes.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

/**
 * 银联支付（新版汽车票）：把流水号交给银联支付插件，按支付结果跳转。
 * 无布局，主题为Theme_UPPay。
 */
public class NewUPPayActivity extends BaseActivity {
	/**
	 * Mode string passed to UPPayAssistEx.startPay.
	 */
	private static final String PAY_MODE = "00";
	private static final String PAY_SUCCESS = "success";
	private static final String PAY_CANCEL = "cancel";

	private String style;  // "0"：购票流程；"1"：我的订单
	private String tn;     // 支付流水号
	private String orderId;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		style = intent.getStringExtra("style");
		// A missing style is treated as the purchase flow.
		if (style == null) {
			style = "0";
		}
		tn = intent.getStringExtra("tn");
		orderId = intent.getStringExtra("orderId");
		price = intent.getStringExtra("price");
		// An empty or missing trace number fails at once without starting the plugin.
		if (tn == null || tn.length() == 0) {
			payFinished(false, "支付失败，请重新支付");
		} else if (UPPayAssistEx.startPay(this, null, null, tn, PAY_MODE) != UPPayAssistEx.PLUGIN_VALID) {
			payFinished(false, "支付插件启动失败，请重新支付");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests are left alone.
		if (requestCode != UPPayAssistEx.PAY_REQUEST_CODE) {
			return;
		}
		String payResult = null;
		if (data != null && data.getExtras() != null) {
			payResult = data.getExtras().getString("pay_result");
		}
		if (PAY_SUCCESS.equalsIgnoreCase(payResult)) {
			Intent intent = new Intent(this, NewBusPaySuccessAction.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("style", style);
			startActivity(intent);
			finish();
		} else if (PAY_CANCEL.equalsIgnoreCase(payResult) || payResult == null) {
			payFinished(true, "支付已取消");
		} else {
			payFinished(false, "支付失败，请重新支付");
		}
	}

	/**
	 * 未支付：购票流程回到汽车票首页（弹出“重新购票/去支付”），我的订单直接返回。
	 */
	protected void payFinished(boolean canceled, String message) {
		if ("0".equals(style)) {
			Intent intent = new Intent(this, getEntryActivityClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// "pay_back" marks a cancel and "unpay" a failure; tn, orderId and price are passed
			// along so the entry screen has the order details.
			intent.putExtra("effect", canceled ? "pay_back" : "unpay");
			intent.putExtra("message", message);
			intent.putExtra("tn", tn);
			intent.putExtra("orderId", orderId);
			intent.putExtra("price", price);
			startActivity(intent);
		}
		// The activity finishes in both styles; with any style other than "0" it simply returns to
		// the screen below.
		finish();
	}

	/**
	 * 购票流程未支付时回到的汽车票首页，旧版流程为BusEntryActivity
	 */
	protected Class<?> getEntryActivityClass() {
		return NewBusEntryActivity.class;
	}
}
