/*
 * Collects a new patient's name, ID number, mobile number and optional citizen card number, and
 * checks them on the save click. If they pass, it sends an add-patient request whose gender and
 * birthday are derived from the ID number rather than typed in. The reply comes back through
 * reportBackContent, because the HttpAsyncTask is given this activity as its reporter. On success
 * it finishes with RESULT_OK, so the caller can reload its list.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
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

public class NewApptAddPatientActivity extends BaseActivity implements IContentReportor {
	
	/**
	 * Tag put on the outgoing request; reportBackContent compares each response code with it and
	 * ignores any other response.
	 */
	public static final String REQUEST_UPDATE = "REQUEST_UPDATE";
	
	/**
	 * Set by initData during onCreate, before any click can reach makeUpdateRequest, which sends
	 * it as the command.
	 */
	private String serviceCmd;
	private EditText nameInput;
	private EditText paperNoInput;
	private EditText phoneNoInput;
	private EditText citizenCardNoInput;
	private Button saveButton;
	private HttpAsyncTask httpAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.new_appt_add_new_patient);
		
		nameInput = (EditText)findViewById(R.id.name_input);
		paperNoInput = (EditText)findViewById(R.id.paper_no_input);
		phoneNoInput = (EditText)findViewById(R.id.phone_no_input);
		citizenCardNoInput = (EditText)findViewById(R.id.citizen_card_no_input);
		saveButton = (Button)findViewById(R.id.appt_save_patient_button);
		
		initData();
		addAction();
	}

	private void addAction(){
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Eleven digits: an allowed three-digit prefix followed by eight digits. For
				// example, "13812345678" matches through the "13[0-9]" branch ("138") plus
				// "12345678".
				final String phoneRegex = "^((14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
				// One uppercase letter, seven digits, then a digit or X. For example, "A1234567X"
				// passes and "a1234567X" fails.
				final String citizenCardNoRegex = "^[A-Z]\\d{7}((\\d|X))$";
				String name = nameInput.getText().toString().trim();
				String phoneNo = phoneNoInput.getText().toString().trim();
				String paperNo = paperNoInput.getText().toString().trim();
				String citizenCardNo = citizenCardNoInput.getText().toString().trim();
				
				// Checks run in a fixed order. The first failure shows one toast for 2000 ms and
				// returns, so the user sees one problem at a time.
				if(StringUtils.isBlank(name)){
					showToast(NewApptAddPatientActivity.this, "请输入姓名！", 2*1000);
					return;
				}
				if(StringUtils.isBlank(paperNo)){
					showToast(NewApptAddPatientActivity.this, "请输入身份证！", 2*1000);
					return;
				}
				
				// 姓名只能输入2-4个汉字
				Pattern namePattern = Pattern.compile("^[\u4e00-\u9fa5]{2,4}$");  
				Matcher nameMatcher = namePattern.matcher(name);
				if(!nameMatcher.matches()){
					showToast(NewApptAddPatientActivity.this, "姓名输入不正确，请输入2-4个中文字！", 2*1000);
					return;
				}
					
				// The ID must pass before sending, because makeUpdateRequest parses it through
				// IdCardUtil for gender and birthday.
				if(!IdCardVerified.IDCardValidate(paperNo)){
					showToast(NewApptAddPatientActivity.this, "身份证格式不正确！", 2*1000);
					return;
				}
					
				if(StringUtils.isBlank(phoneNo)){
					showToast(NewApptAddPatientActivity.this, "请输入手机号码！", 2*1000);
					return;
				}
					
				if(!Pattern.matches(phoneRegex, phoneNo)){
					showToast(NewApptAddPatientActivity.this, "手机号码格式不正确！", 2*1000);
					return;
				}
					
				// The citizen card is optional. A blank value skips the format check and is sent
				// as an empty string.
				if(!StringUtils.isBlank(citizenCardNo)){
					if(!Pattern.matches(citizenCardNoRegex, citizenCardNo)){	
						showToast(NewApptAddPatientActivity.this, "市民卡号格式不正确！", 2*1000);
						return;
					}
				}
					
				makeUpdateRequest();
				return;
			}
		});
	}
	
	/**
	 * Reads the fields again from the inputs instead of taking the checked values, so it relies on
	 * the click handler having validated them first. It shows a progress dialog and returns at
	 * once; the result arrives later in reportBackContent.
	 */
	protected void makeUpdateRequest(){
		showProgressDialog(getString(R.string.info_requesting));
		
		String paperNo = paperNoInput.getText().toString().trim();
		IdCardEntity card = IdCardUtil.getIdCardEntity(paperNo);
		
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.name.name(), nameInput.getText().toString().trim()); // 姓名
		// Sex comes from the parsed ID card, not from a form field.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.sex.name(), card.getGender());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.patientCardType.name(), "0"); // 证件类别 - 0 身份证
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.patientCardNo.name(), paperNo);// 证件号码
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.mobile.name(), phoneNoInput.getText().toString().trim());// 手机号码
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.citizeNo.name(), citizenCardNoInput.getText().toString().trim());// 市民卡号
		// The birthday from the ID card is formatted as yyyy-MM-dd, for example "2000-01-31".
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.birthday.name(), DateUtil.formatDate(card.getBirthday(), "yyyy-MM-dd"));
		HttpRequestEntity httpRequestEntity = 
				new HttpRequestEntity(reqContent, Contants.SERVER_HOST, serviceCmd);
		httpRequestEntity.setRequestCode(REQUEST_UPDATE);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	private void initData(){		
		serviceCmd = Contants.PROTOCOL_COMMAND.APPT_ADD_PATIENT.getValue();
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if(responseContent.getResponseCode().equals(REQUEST_UPDATE)){
			// Common handling comes first; only a response that passes it has its return code
			// inspected.
			HandleResult handleResult = super.processCommonContent(responseContent);
			if(handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage());
			} else {
				String rtnCode = (String)responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_CODE.name());
				// StringUtils.equals treats a null rtnCode as unequal, so a missing code also
				// shows the server message instead of finishing.
				if(!StringUtils.equals(rtnCode,"000000")){
					String rtnMsg = (String)responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_MSG.name());
					showAlertDialog(rtnMsg,null);
				} else {
					// NewApptCommonUsedPatientsActivity starts this screen with request code 88
					// and reloads its list when it gets RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
