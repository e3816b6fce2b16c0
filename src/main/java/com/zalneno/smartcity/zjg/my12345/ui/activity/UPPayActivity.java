/*
 * Puts the bus payment flow of NewUPPayActivity on the older ticket pages. When payment ends
 * unpaid, style "1" returns to the ticket tab of MyOrdersActivity with a toast, and any other
 * style falls back to the parent's handling with BusEntryActivity as the entry page.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.Intent;

import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewUPPayActivity;

/**
 * 银联支付（旧版购票流程及我的订单）：同新版。
 * 未支付时，style "0"回到BusEntryActivity；style "1"（我的订单）回到我的订单的车票页。
 */
public class UPPayActivity extends NewUPPayActivity {

	@Override
	protected void payFinished(boolean canceled, String message) {
		// The style extra is compared with "1".equals, so a missing extra takes the else branch.
		if ("1".equals(getIntent().getStringExtra("style"))) {
			// 回到我的订单的车票页，提示未支付的原因
			showToast(this, message, 2000);
			// FLAG_ACTIVITY_CLEAR_TOP clears whatever lies above an existing MyOrdersActivity in
			// the task; the string "orderType" extra is passed on as "ORDER_TYPE".
			startActivity(new Intent(this, MyOrdersActivity.class).putExtra("ORDER_TYPE", getIntent().getStringExtra("orderType"))
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else {
			// Any other style, including none, keeps the parent's behaviour.
			super.payFinished(canceled, message);
		}
	}

	@Override
	protected Class<?> getEntryActivityClass() {
		// Tells the parent's flow which page to return to for this older flow.
		return BusEntryActivity.class;
	}
}
