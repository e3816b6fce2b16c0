/*
 * Displays a finished reservation. The Reservation and HospitalWorkInfo arrive as intent extras
 * and fill the ticket fields. The visit line is built from the work date, the begin-end times of
 * the work info's current time piece, and an expert or general clinic label chosen by isExpert.
 * The back button and the confirm button share one listener, so both leave the same way; only when
 * isView is false do they first open the order list.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Reservation;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

/**
 * 预约结果：确认页交来的预约记录和门诊。确定打开我的订单的预约挂号页；查看（isView）时显示记录的状态，只关闭本页。
 */
public class NewApptResultActivity extends AbstractSlideMenuActivity {

	private ImageView userphoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.title_appt_success);
		Bundle bundle = getIntent().getExtras();
		// Both extras are read without null checks, so every caller must supply reservation and
		// workInfo.
		Reservation reservation = (Reservation) bundle.get(Contants.APPT.reservation.name());
		HospitalWorkInfo workInfo = (HospitalWorkInfo) bundle.get(Contants.APPT.workInfo.name());
		final boolean isView = bundle.getBoolean(Contants.APPT.isView.name());
		if (isView) {
			// 查看时显示预约记录自己的状态
			((TextView) findViewById(R.id.actionbar_title)).setText(reservation.getStatus_zh());
			// The state view keeps its layout text when the status is "0"; any other status
			// replaces that text with the status label.
			if (!"0".equals(reservation.getStatus())) {
				((TextView) findViewById(R.id.state)).setText(reservation.getStatus_zh());
			}
		}

		((TextView) findViewById(R.id.appt_reg_no)).setText(reservation.getRegNo());
		((TextView) findViewById(R.id.appt_password)).setText(reservation.getPassword());
		((TextView) findViewById(R.id.patient_name)).setText(reservation.getPatientName());
		((TextView) findViewById(R.id.reg_hospital_name)).setText(reservation.getHospitalName());
		((TextView) findViewById(R.id.reg_dept_name)).setText(reservation.getDepartName());
		((TextView) findViewById(R.id.reg_doctor_name)).setText(reservation.getDoctorName());
		((TextView) findViewById(R.id.reg_date)).setText(workInfo.getWorkDate() + " "
				+ workInfo.getCurTimePiece().getBeginTime() + "-" + workInfo.getCurTimePiece().getEndTime()
				+ " " + (workInfo.isExpert() ? "专家门诊" : "普通门诊"));
		((TextView) findViewById(R.id.register_fee)).setText("￥" + reservation.getRegisterFee());

		// isView is final so this anonymous listener can read it. finish always runs, so this page
		// never stays on the stack under the order list.
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isView) {
					startActivity(getNextIntent());
				}
				finish();
			}
		};
		findViewById(R.id.back_button).setOnClickListener(backListener);
		findViewById(R.id.appt_success_confirm_button).setOnClickListener(backListener);
	}

	/** 我的订单的预约挂号页，其返回回到预约挂号首页 */
	protected Intent getNextIntent() {
		// Both extras carry 1 under different keys. Subclasses can override this method to choose
		// a different page after a new booking.
		Intent intent = new Intent(this, MyOrdersActivity.class);
		intent.putExtra("ORDER_TYPE", 1);
		intent.putExtra("NewApptResult_ORDER_TYPE", 1);
		return intent;
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		return getLayoutInflater().inflate(R.layout.appt_result_success, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}
}
