/*
 * Shows the result page for the older appointment flow with its own layout; the next step clears
 * back to ApptMainActivity.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

import android.content.Intent;
import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptResultActivity;

/**
 * 预约结果（旧流程）：确定回到ApptMainActivity。
 */
public class ApptResultActivity extends NewApptResultActivity {

	@Override
	protected Intent getNextIntent() {
		Intent intent = new Intent(this, ApptMainActivity.class);
		// CLEAR_TOP removes the pages of the flow that sit above ApptMainActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected View getContentViewGroup() {
		// Inflated with a null parent, so the parent class decides where the view is placed.
		return getLayoutInflater().inflate(R.layout.appt_result_success, null);
	}
}
