package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptResultActivity;

/**
 * 预约结果（旧流程）：确定回到ApptMainActivity。
 */
public class ApptResultActivity extends NewApptResultActivity {

	@Override
	protected Class<?> getStartClass() {
		return ApptMainActivity.class;
	}

	@Override
	protected View getContentViewGroup() {
		return getLayoutInflater().inflate(R.layout.appt_result_success, null);
	}
}
