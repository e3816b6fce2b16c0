/*
 * Fits the time-slot list of the new appointment flow to the older flow by giving it its own
 * layout and ApptConfirmActivity as the confirm page.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptTimePieceListActivity;

/**
 * 门诊时间段列表（旧流程）：同一页面与就诊人列表，确认页为ApptConfirmActivity。
 */
public class ApptTimePieceListActivity extends NewApptTimePieceListActivity {

	@Override
	protected Class<?> getConfirmClass() {
		// The page the parent opens once a time slot is chosen.
		return ApptConfirmActivity.class;
	}

	@Override
	protected View getContentViewGroup() {
		// Inflated without a parent; the parent activity attaches it.
		return getLayoutInflater().inflate(R.layout.appt_doctor_timepiece_list, null);
	}
}
