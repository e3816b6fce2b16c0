/*
 * Form for adding one homemaking contact. On save, it validates the name, phone and address, then
 * sends them with the session user's ID to the HOMEMARKING_ADD_SINGLE_CONTACTS command. onCreate
 * binds the views and stores that command in serviceCmd through initData before it attaches the
 * listeners, so makeUpdateRequest always has a command. The reply reaches reportBackContent, which
 * finishes with RESULT_OK when the head's rtnCode is "000000" and otherwise shows an alert.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class HomeMarkingAddNewPassenger extends BaseActivity implements IContentReportor{
	
	//界面控件
	private EditText nameInput;
	private EditText addressInput;
	private EditText phoneNoInput;
	private EditText citizenCardNoInput;
	private Button saveButton;
	
	private String serviceCmd;
	private HttpAsyncTask httpAsyncTask;
	/**
	 * Request code that tags the add-contact request; reportBackContent ignores replies with any
	 * other code.
	 */
	public static final String REQUEST_UPDATE = "REQUEST_UPDATE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.homemarking_add_new_contacts);
		this.nameInput = (EditText) findViewById(R.id.name_input);
		this.addressInput = (EditText) findViewById(R.id.paper_no_input);
		this.phoneNoInput = (EditText) findViewById(R.id.phone_no_input);
		this.citizenCardNoInput = (EditText) findViewById(R.id.citizen_card_no_input);
		this.saveButton = (Button) findViewById(R.id.appt_save_patient_button);
		initData();
		addAction();
	}
	
	private void addAction(){
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeMarkingAddNewPassenger.this.onBackPressed();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accepts eleven-digit numbers made of one of the listed three-digit prefixes
				// followed by 8 digits; for example, "13912345678" matches as 13[0-9] then
				// 12345678.
				final String phoneRegex = "^((14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
				String name = nameInput.getText().toString().trim();
				String address = addressInput.getText().toString().trim();
				String phoneNumber = phoneNoInput.getText().toString().trim();
				
				
				// Blank checks run in the order name, phone, address; the first one that fails
				// shows a single toast and returns without sending a request.
				if(StringUtils.isBlank(name)) {
					showToast(HomeMarkingAddNewPassenger.this,"请输入姓名！",2000);
					return;
				}
				if(StringUtils.isBlank(phoneNumber)) {
					showToast(HomeMarkingAddNewPassenger.this,"请输入手机号码！",2000);
					return;
				}
				// The address is required here and sent as the address field.
				if(StringUtils.isBlank(address)) {
					showToast(HomeMarkingAddNewPassenger.this,"请输入地址！",2000);
					return;
				}
				final String nameRegex = "^[\u4e00-\u9fa5]{2,4}$"; 
				final Pattern namePattern = Pattern.compile(nameRegex); 
				Matcher nameMatcher = namePattern.matcher(name);
				if(!nameMatcher.matches()) {
					showToast(HomeMarkingAddNewPassenger.this,"姓名输入不正确，请输入2-4个中文字！",2000);
					return;
				}else if(Pattern.matches(phoneRegex, phoneNumber)==false){
					showToast(HomeMarkingAddNewPassenger.this,"手机号码格式不正确！",2000);
					return;
				}
				makeUpdateRequest();
			}
		});
	}
	
	
	/**
	 *描述：添加
	 */
	protected void makeUpdateRequest(){
		showProgressDialog(getString(R.string.info_requesting));
		// The values are re-read and trimmed from the fields, matching what the save handler
		// validated.
		String address = addressInput.getText().toString().trim();
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.userId.name(),UserSession.getInstance().getUserBasic().getUserid());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.userName.name(),nameInput.getText().toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.phone.name(),phoneNoInput.getText().toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.address.name(), address);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, serviceCmd);
		httpRequestEntity.setRequestCode(REQUEST_UPDATE);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	/**
	 *描述：初始化数据
	 */
	private void initData(){
		serviceCmd = Contants.PROTOCOL_COMMAND.HOMEMARKING_ADD_SINGLE_CONTACTS.getValue();
	}
	
	

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if(responseContent.getResponseCode().equals(REQUEST_UPDATE)){
			HandleResult handleResult = super.processCommonContent(responseContent);
			if(handleResult.isFail()){
				super.showAlertDialog(handleResult.getMessage());
			}else {
				// rtnCode is read from the response head, not the body; any code other than
				// "000000" shows the head's rtnMsg in an alert.
				String returnCode = (String)responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnCode.name());
				if(!StringUtils.equals(returnCode, "000000")){
					String message = (String)responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnMsg.name());
					super.showAlertDialog(message,null);
				}else{
					// RESULT_OK is set without an intent, so no contact data goes back to the
					// caller.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
	
}
