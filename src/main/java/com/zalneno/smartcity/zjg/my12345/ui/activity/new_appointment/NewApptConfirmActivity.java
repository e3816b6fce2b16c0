/*
 * Shows the booking details for one doctor's schedule entry and one patient, both taken from the
 * launching intent's extras, and sends the booking to the server when the user confirms. onCreate
 * calls initData, which reads the extras and fills the labels, and then addAction, which wires the
 * back and confirm buttons. Confirm runs makeRequest, which starts an HttpAsyncTask with this
 * activity as its reporter, so the answer arrives in reportBackContent. On success it opens
 * NewApptResultActivity with the returned reservation. On a server rejection it shows the message,
 * and the dialog's click handler comes from the finishListener field that onCreate and
 * reportBackContent share.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Reservation;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.internal.LinkedTreeMap;

import org.apache.commons.lang3.StringUtils;

public class NewApptConfirmActivity extends AbstractSlideMenuActivity implements
		IContentReportor {

	private ImageView userphoto;
	/**
	 * Request started by makeRequest. A new task replaces this reference on every confirm tap.
	 */
	private HttpAsyncTask httpAsyncTask;
	Patient patient;
	HospitalWorkInfo workInfo;
	/**
	 * Click handler for the rejection alert. onCreate sets it to finish this screen.
	 * reportBackContent replaces it once a booked-slot message arrives, and the replacement then
	 * stays for every later rejection in this activity's life.
	 */
	DialogInterface.OnClickListener finishListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.title_appt_confirm);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
				if (httpAsyncTask != null) {
					httpAsyncTask.distroy(true);
					httpAsyncTask = null;
				}
			}
		};

		finishListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		initData();

		addAction();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present. With no extras bundle, or no entry for either key, filling
		// the labels below throws a NullPointerException.
		workInfo = (HospitalWorkInfo) bundle.get(Contants.APPT.workInfo.name());
		patient = (Patient) bundle.get(Contants.APPT.patient.name());

		((TextView) findViewById(R.id.patient_name)).setText(patient.getName());
		((TextView) findViewById(R.id.paper_no)).setText(patient
				.getPatientCardNo());
		String sex = "";
		// Only the code "0" shows 男 (male). Any other value, null included, shows 女 (female),
		// because StringUtils.equals is null-safe and returns false.
		if (StringUtils.equals(patient.getSex(), "0")) {
			sex = "男";
		} else {
			sex = "女";
		}
		((TextView) findViewById(R.id.gender)).setText(sex);
		((TextView) findViewById(R.id.citizen_card_no)).setText(patient
				.getCitizenNo());

		((TextView) findViewById(R.id.outpatient_time)).setText(Html
				.fromHtml(workInfo.getWorkDate_html()));
		((TextView) findViewById(R.id.reg_hospital)).setText(workInfo
				.getHospitalName());
		((TextView) findViewById(R.id.reg_department))
				.setText(workInfo.getParentName() + "-"
						+ workInfo.getDepartName());

		((TextView) findViewById(R.id.doctor_name)).setText(workInfo
				.getDoctorName());
		String expert = "";
		// The same isExpert flag chooses the clinic-type label here and, further down, whether the
		// expert-fee row is shown.
		if (workInfo.isExpert()) {
			expert = "专家门诊";
		} else {
			expert = "普通门诊";
		}
		((TextView) findViewById(R.id.outpatient_type)).setText(expert);

		((TextView) findViewById(R.id.outpatient_fee)).setText("￥"
				+ workInfo.getClinicFee());
		((TextView) findViewById(R.id.reg_fee)).setText("￥"
				+ workInfo.getRegisterFee());
		// The expert-fee row is only ever made visible, never hidden. For a non-expert entry it
		// keeps the visibility set in the layout.
		if (workInfo.isExpert()) {
			findViewById(R.id.expert_fee_row).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.expert_fee)).setText("￥"
					+ workInfo.getExpertFee());
		}
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		findViewById(R.id.appt_confirm_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						makeRequest();
					}
				});
	}

	private void makeRequest() {
		showProgressDialog(getString(R.string.info_requesting));

		// 准备请求参数
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(
				Contants.PROTOCOL_REQ_BODY.patientId.name(),
				patient.getId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.hospitalId.name(),
				workInfo.getHospitalId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.departId.name(),
				workInfo.getDepartId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.doctorId.name(),
				workInfo.getDoctorId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.registerFee.name(),
				workInfo.getRegisterFee());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.expertFee.name(),
				workInfo.getExpertFee());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.clinicFee.name(),
				workInfo.getClinicFee());
		// Begin and end times come from the slot currently selected on workInfo, so the screen
		// before this one has to set that slot.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.beginTime.name(),
				workInfo.getCurTimePiece().getBeginTime());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.endTime.name(),
				workInfo.getCurTimePiece().getEndTime());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.regDate.name(),
				workInfo.getWorkDate());
		// Insurance type "0", an empty insurance number and isRealTime "1" are sent on every
		// booking, whoever the patient is.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sickInsureType.name(),
				"0");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sickInsureNo.name(),
				"");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.isRealTime.name(), "1");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sickType.name(),
				workInfo.getWorkType());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.doctorName.name(),
				workInfo.getDoctorName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.citizenno.name(),
				patient.getCitizenNo());

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.APPT_REGISTER.getValue());
		// The activity serves as both context and reporter, so the HTTP result is delivered back
		// to reportBackContent below.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Generic response checks run first. Their failure message is shown with a null listener,
		// so the user stays on this screen.
		HandleResult handleResult = super
				.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			showAlertDialog(handleResult.getMessage(), null);
		} else {
			// Only RTN_CODE "000000" counts as a booked appointment. Any other code, or a missing
			// one (null), takes the rejection branch.
			if (!StringUtils
					.equals(
							(String) responseContent
									.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_CODE
											.name()), "000000")) {
				String rtnMsg = (String) responseContent
						.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_MSG
								.name());
				// StringUtils.contains is false for a null message, so a rejection without text
				// keeps whatever finishListener currently holds.
				if (StringUtils.contains(rtnMsg, "此时间段已被预约")) {
					finishListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									NewApptConfirmActivity.this,
									NewApptTimePieceListActivity.class);
							// REORDER_TO_FRONT brings an existing NewApptTimePieceListActivity in
							// this task to the front instead of stacking a new one. This handler
							// does not finish the confirm screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					};
				}
				showAlertDialog(rtnMsg, finishListener);
			} else {
				// On success the ReservationVo entry is a Gson LinkedTreeMap, which
				// BeansUtil.map2Bean copies into a Reservation.
				Object respObj = responseContent
						.getInMapBody(Contants.PROTOCOL_RESP_BODY.ReservationVo
								.name());
				if (respObj == null) {
					showAlertDialog(getString(R.string.info_norecord), null);
				} else {
					Reservation reservation = (Reservation) BeansUtil.map2Bean(
							(LinkedTreeMap) respObj, Reservation.class);

					// The result screen gets the reservation and the same workInfo. This activity
					// is not finished, so it stays on the back stack below the result screen.
					Intent intent = new Intent(this,
							NewApptResultActivity.class);
					intent.putExtra(Contants.APPT.reservation.name(),
							reservation);
					intent.putExtra(Contants.APPT.workInfo.name(), workInfo);

					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		return getLayoutInflater().inflate(
				R.layout.appt_confirm, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}

}
