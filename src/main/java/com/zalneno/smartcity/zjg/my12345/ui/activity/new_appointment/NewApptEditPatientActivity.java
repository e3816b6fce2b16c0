/*
 * Edits or deletes one saved patient. initData fills the form from a Patient extra, keeps its id
 * and selects the edit command. Save checks the inputs in a fixed order and stops at the first
 * failure with a toast. makeUpdateRequest then derives gender and birthday from the ID number and
 * sends the form. Delete asks for confirmation and then sends only the id. Each request is tagged
 * with a request code. reportBackContent branches on that code, checks the common result and then
 * RTN_CODE, and on "000000" finishes with RESULT_OK.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.zalneno.smartcity.zjg.my12345.utils.IdCardEntity;
import com.zalneno.smartcity.zjg.my12345.utils.IdCardUtil;
import com.zalneno.smartcity.zjg.my12345.utils.IdCardVerified;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class NewApptEditPatientActivity extends BaseActivity implements IContentReportor {

	/**
	 * Both codes are set on the HttpRequestEntity and read back through getResponseCode to tell
	 * which request a reply answers.
	 */
	public static final String REQUEST_UPDATE = "REQUEST_UPDATE";
	public static final String REQUEST_DELETE = "REQUEST_DELETE";
	
	private EditText nameInput;
	private EditText paperNoInput;
	private EditText phoneNoInput;
	private EditText citizenCardNoInput;
	
	private Button saveButton;
	private Button deleteButton;
	
	/**
	 * Both fields are assigned only in initData, when the Intent carries extras.
	 */
	private String patientId;
	private String serviceCmd;
	private HttpAsyncTask httpAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the findViewById calls below, which depend on it.
		super.setContentView(R.layout.new_appt_edit_patient);

		nameInput = (EditText) findViewById(R.id.name_input);
		paperNoInput = (EditText) findViewById(R.id.paper_no_input);
		phoneNoInput = (EditText) findViewById(R.id.phone_no_input);
		citizenCardNoInput = (EditText) findViewById(R.id.citizen_card_no_input);
		
		saveButton = (Button) findViewById(R.id.appt_save_patient_button);
		deleteButton = (Button) findViewById(R.id.appt_delete_patient_button);
		
		initData();
		addAction();
	}
	
	private void addAction(){
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewApptEditPatientActivity.this.onBackPressed();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Requires exactly 11 digits: a three-digit prefix from the listed ranges, then
				// eight digits. "13812345678" matches through 13[0-9]. The class [^4,\D] allows
				// any 15x prefix except 154.
				String phoneRegex = "^((14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
				// Nine characters: one uppercase letter, seven digits, then a digit or X, e.g.
				// "A12345678".
				String citizenCardNoRegex = "^[A-Z]\\d{7}((\\d|X))$";

				String name =nameInput.getText().toString().trim();
				String phoneNo = phoneNoInput.getText().toString().trim();
				String paperNo = paperNoInput.getText().toString().trim();
				String citizenCardNo = citizenCardNoInput.getText().toString().trim();
				
				// Checked in this order: blank name, blank ID, name format, ID validity, blank
				// phone, phone format, then citizen card. Each failure shows one toast and returns
				// without sending.
				if(StringUtils.isBlank(name)){
					showToast(NewApptEditPatientActivity.this,"请输入姓名！",2000);
					return;
				}
				if(StringUtils.isBlank(paperNo)){
					showToast(NewApptEditPatientActivity.this,"请输入身份证！",2000);
					return;
				}

				Pattern namePattern = Pattern.compile("^[\u4e00-\u9fa5]{2,4}$");
				Matcher nameMatcher = namePattern.matcher(name);

				if(!nameMatcher.matches()){
					showToast(NewApptEditPatientActivity.this,"姓名输入不正确，请输入2-4个中文字！",2000);
					return;
				}

				// makeUpdateRequest parses this same number for gender and birthday, so it must
				// pass here first.
				if(!IdCardVerified.IDCardValidate(paperNo)){
					showToast(NewApptEditPatientActivity.this,"身份证格式不正确！",2000);
					return;
				}


				if(StringUtils.isBlank(phoneNo)){
					showToast(NewApptEditPatientActivity.this,"请输入手机号码！",2000);
					return;
				}
				if(!Pattern.matches(phoneRegex, phoneNo)){
					showToast(NewApptEditPatientActivity.this,"手机号码格式不正确！",2000);
					return;
				}

				// The citizen card is optional: it is format-checked only when non-blank, and a
				// blank value is sent as an empty string.
				if(!StringUtils.isBlank(citizenCardNo) && !Pattern.matches(citizenCardNoRegex, citizenCardNo)){
					showToast(NewApptEditPatientActivity.this,"市民卡号格式不正确！",2000);
					return;
				}
				
				// makeUpdateRequest rereads the input fields instead of receiving the values
				// checked here.
				makeUpdateRequest();
				return;
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delete request is sent only from the positive button; the negative one only
				// dismisses the progress dialog.
				showConfirmDialog("确定删除该就诊人信息吗？", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int which){
						makeDeleteRequest();
					}
				},new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int which){
						dismissProgressDialog();
					}
				});
			}
		});
	}
	
	/**
	 * 执行更新就诊人信息
	 */
	protected void makeUpdateRequest() {
		showProgressDialog(getString(R.string.info_requesting));

		//格式化身份证信息
		String paperNo = paperNoInput.getText().toString().trim();
		// The request's sex and birthday fields both come from this parsed entity rather than from
		// user input.
		IdCardEntity card = IdCardUtil.getIdCardEntity(paperNo);

		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);

		//就诊人姓名
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.name.name(),nameInput.getText().toString().trim());
		//性别
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sex.name(),card.getGender());
		//就诊卡类型,0:身份证
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.patientCardType.name(),"0");
		//就诊卡号
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.patientCardNo.name(),paperNo);
		//手机号码
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.mobile.name(),phoneNoInput.getText().toString().trim());
		//市民卡
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.citizeNo.name(),citizenCardNoInput.getText().toString().trim());
		//生日
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.birthday.name(), DateUtil.formatDate(card.getBirthday(),"yyyy-MM-dd"));
		//就诊人唯一标识（就诊人ID，编辑就诊人时需要)
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.id.name(),patientId);

		// serviceCmd is the edit command chosen in initData, which also supplies patientId for the
		// id field.
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,serviceCmd);
		httpRequestEntity.setRequestCode(REQUEST_UPDATE);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * 删除就诊人
	 */
	private void makeDeleteRequest() {
		// Only the patient id is sent; the other fields on the form are ignored for deletion.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		//就诊人唯一标识（就诊人ID）
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.id.name(),patientId);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,Contants.PROTOCOL_COMMAND.APPT_DELECT_COMMON_PATIENT.getValue());
		httpRequestEntity.setRequestCode(REQUEST_DELETE);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	private void initData() {
		// With no extras, no patient is loaded and the form starts empty.
		Bundle bundle = this.getIntent().getExtras();
		// 存在传入数据则设置为编辑状态
		if (bundle != null) {
			serviceCmd = Contants.PROTOCOL_COMMAND.APPT_EDIT_PATIENT.getValue();

			// Any extras bundle is expected to hold a Patient under this key, because its fields
			// are read without a null check.
			Patient patient = (Patient) bundle.get(Contants.APPT.patient.name());
			patientId = patient.getId();
			nameInput.setText(patient.getName());
			paperNoInput.setText(patient.getPatientCardNo());
			phoneNoInput.setText(patient.getMobile());
			citizenCardNoInput.setText(patient.getCitizenNo());
		}
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Replies with any other response code are ignored.
		if (responseContent.getResponseCode().equals(REQUEST_UPDATE)) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage());
			} else {
				// A missing RTN_CODE reads as null, and StringUtils.equals(null, "000000") is
				// false, so the server's RTN_MSG is shown rather than closing the screen.
				String code = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_CODE.name());
				if(!StringUtils.equals(code, "000000")) {
					String msg = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_MSG.name());
					showAlertDialog(msg,null);
				}else{
					// RESULT_OK is set before finish so the starting activity receives it in its
					// activity-result callback.
					setResult(Activity.RESULT_OK);
					this.finish();
				}
			}
		} else if (responseContent.getResponseCode().equals(REQUEST_DELETE)) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(),null);
			} else {
				String code = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_CODE.name());
				// Same success test as the update branch: only "000000" closes the screen.
				if(!StringUtils.equals(code, "000000")) {
					String msg = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_MSG.name());
					showAlertDialog(msg,null);
				}else{
					setResult(Activity.RESULT_OK);
					this.finish();
				}
			}
		}
	}
}
