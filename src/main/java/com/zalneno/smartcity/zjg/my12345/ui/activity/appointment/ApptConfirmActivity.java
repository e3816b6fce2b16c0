/*
 * Shows the patient and schedule slot passed in the intent extras and, when confirm is tapped,
 * sends a booking request for them. onCreate runs initData and then addAction, so patient and
 * workInfo are set before the confirm click can reach makeRequest. The HTTP task calls back into
 * reportBackContent. That method checks the common result first and then the business return code.
 * It then shows an alert, returns to the time-piece list, or opens the result screen with the
 * parsed Reservation and the same workInfo.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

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

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ApptConfirmActivity extends AbstractSlideMenuActivity implements IContentReportor{

	private ImageView userphoto;
	/**
	 * Filled from the extras by initData; makeRequest reads both, so the confirm handler relies on
	 * initData having run.
	 */
	Patient				  patient;
	HospitalWorkInfo workInfo;
	/**
	 * Holds the running request so the cancel listener can destroy it; it is cleared afterwards,
	 * so a second cancel does nothing.
	 */
	private HttpAsyncTask httpAsyncTask;
	private DialogInterface.OnClickListener cancleListenner;
	/**
	 * By default, dismissing an error alert closes this screen; reportBackContent can swap in a
	 * listener that goes back to the time-piece list instead.
	 */
	private DialogInterface.OnClickListener finishListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById calls come after super.onCreate, so the views must already be attached
		// by then.
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.title_appt_confirm);
		cancleListenner = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
				if(httpAsyncTask!=null){
					httpAsyncTask.distroy(true);
					httpAsyncTask = null;
				}
			}
		};
		finishListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		initData();
		addAction();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		workInfo = (HospitalWorkInfo) bundle.get(Contants.APPT.workInfo.name());
		patient = (Patient)bundle.get(Contants.APPT.patient.name());
		((TextView)findViewById(R.id.patient_name)).setText(patient.getName());
		((TextView)findViewById(R.id.paper_no)).setText(patient.getPatientCardNo());
		((TextView)findViewById(R.id.gender)).setText(StringUtils.equals(patient.getSex(), "0")?"男":"女");
		((TextView)findViewById(R.id.citizen_card_no)).setText(patient.getCitizenNo());
		((TextView)findViewById(R.id.outpatient_time)).setText(Html.fromHtml(workInfo.getWorkDate_html()));
		((TextView)findViewById(R.id.reg_hospital)).setText(workInfo.getHospitalName());
		((TextView)findViewById(R.id.reg_department)).setText(workInfo.getParentName()+"-"+workInfo.getDepartName());
		((TextView)findViewById(R.id.doctor_name)).setText(workInfo.getDoctorName());
		((TextView)findViewById(R.id.outpatient_type)).setText(workInfo.isExpert()?"专家门诊":"普通门诊");
		((TextView)findViewById(R.id.outpatient_fee)).setText("￥"+workInfo.getClinicFee());
		((TextView)findViewById(R.id.reg_fee)).setText("￥"+workInfo.getRegisterFee());
		// The expert fee row is made visible only for expert slots; otherwise it keeps whatever
		// the layout sets.
		if (workInfo.isExpert()){//如果是专家
			findViewById(R.id.expert_fee_row).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.expert_fee)).setText("￥"+workInfo.getExpertFee());
		}
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.appt_confirm_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				makeRequest();
			}
		});
	}

	private void makeRequest() {
		// The progress dialog opens before the request is built, so the user sees feedback at
		// once.
		showProgressDialog(getString(R.string.info_requesting));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		//查询参数
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.patientId.name(), patient.getId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.hospitalId.name(), workInfo.getHospitalId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.departId.name(), workInfo.getDepartId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.doctorId.name(), workInfo.getDoctorId());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.registerFee.name(), workInfo.getRegisterFee());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.expertFee.name(), workInfo.getExpertFee());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.clinicFee.name(), workInfo.getClinicFee());
		// Begin and end times both come from the slot's current time piece, so that piece must be
		// set on workInfo before this screen opens.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.beginTime.name(), workInfo.getCurTimePiece().getBeginTime());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.endTime.name(), workInfo.getCurTimePiece().getEndTime());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.regDate.name(), workInfo.getWorkDate());
		// Insurance type "0", an empty insurance number and isRealTime "1" are always sent,
		// whatever the patient is.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sickInsureType.name(), "0");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sickInsureNo.name(), "");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.isRealTime.name(), "1");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sickType.name(), workInfo.getWorkType());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.doctorName.name(), workInfo.getDoctorName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.citizenno.name(),  patient.getCitizenNo());

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_REGISTER.getValue());
		// The activity is passed as both context and reporter, so the response comes back through
		// reportBackContent.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Failures in the common envelope are shown with their own message and a null listener, so
		// the screen stays open.
		HandleResult handleResult = super.processCommonContent(responseContent );
		if(handleResult.isFail()){
			ApptConfirmActivity.this.showAlertDialog(handleResult.getMessage(),null);
		}else{
			String rtnCode = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_CODE.name());
			// Any code other than "000000", including a missing one, is treated as a business
			// failure.
			if(!StringUtils.equals(rtnCode, "000000")){
				String rtnMsg = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_MSG.name());
				// If the message says the slot is already booked (此时间段已被预约), the field is
				// replaced. Dismissing then reopens the time-piece list with REORDER_TO_FRONT,
				// which brings an existing instance forward. The replacement stays on the field
				// for later alerts on this screen.
				if(StringUtils.contains(rtnMsg, "此时间段已被预约")){
					finishListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ApptConfirmActivity.this, ApptTimePieceListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					};
				}
				this.showAlertDialog(rtnMsg,finishListener);
			}
			else{
				// On success, the ReservationVo map is converted to a Reservation and sent to the
				// result screen; this screen is not finished. A missing map shows the no-record
				// alert instead.
				Object respObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.ReservationVo.name());
				if(respObj == null){
					this.showAlertDialog(getString(R.string.info_norecord),null);
				}else{
					Reservation reservation = (Reservation) BeansUtil.map2Bean((Map<String, Object>)respObj, Reservation.class);
					Intent intent = new Intent(this , ApptResultActivity.class);
					intent.putExtra(Contants.APPT.reservation.name(), reservation);
					intent.putExtra(Contants.APPT.workInfo.name(), workInfo);
					startActivity(intent);
				}
			}
		}
	}
	@Override
	protected View getContentViewGroup() {
		// Supplies the appt_confirm layout, inflated without a parent.
		return getLayoutInflater().inflate(R.layout.appt_confirm, null);
	}

	@Override
	protected View getBindMenuView() {
		// The avatar found in onCreate is the view the slide menu binds to.
		return userphoto;
	}

}
