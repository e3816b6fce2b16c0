/*
 * Edits one saved home-service contact. The form is prefilled from the HmContacts extra, checked
 * locally, then sent as an edit request. The async HTTP task calls reportBackContent with the
 * request code set here. Only a successful reply closes the screen, and a failure keeps the form
 * open behind an alert.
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
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.HmContacts;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 编辑家政常用联系人：表单由"patient"(HmContacts)填入，保存成功后返回RESULT_OK，列表重查。
 */
public class HomeMarkingEditPassenger extends BaseActivity implements IContentReportor {

	/**
	 * Tags the edit request so reportBackContent can pick out its reply; responses with any other
	 * code are ignored.
	 */
	public static final String REQUEST_UPDATE = "REQUEST_UPDATE";
	private EditText nameInput;
	private EditText addressInput;// 地址
	private EditText phoneNoInput;
	private Button saveButton;
	private HmContacts patient;
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.homemarking_edit_contacts);
		nameInput = (EditText) findViewById(R.id.name_input);
		// The address field is the layout's paper_no_input view.
		addressInput = (EditText) findViewById(R.id.paper_no_input);
		phoneNoInput = (EditText) findViewById(R.id.phone_no_input);
		saveButton = (Button) findViewById(R.id.appt_save_patient_button);
		// The extra must be present, because its fields are read immediately below.
		patient = (HmContacts) getIntent().getSerializableExtra("patient");
		nameInput.setText(patient.getUserName());
		addressInput.setText(patient.getAddress());
		phoneNoInput.setText(patient.getPhone());
		addAction();
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeMarkingEditPassenger.this.onBackPressed();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString().trim();
				String address = addressInput.getText().toString().trim();
				String phone = phoneNoInput.getText().toString().trim();
				// Checks run in this order and only the first failure is shown, so blank fields
				// are reported before format errors.
				if (StringUtils.isBlank(name)) {
					showToast(HomeMarkingEditPassenger.this, "请输入姓名！", 2000);
				} else if (StringUtils.isBlank(phone)) {
					showToast(HomeMarkingEditPassenger.this, "请输入手机号码！", 2000);
				} else if (StringUtils.isBlank(address)) {
					showToast(HomeMarkingEditPassenger.this, "请输入地址！", 2000);
				} else if (!Pattern.matches("^[\u4e00-\u9fa5]{2,4}$", name)) {
					showToast(HomeMarkingEditPassenger.this, "姓名输入不正确，请输入2-4个中文字！", 2000);
				} else if (!Pattern.matches(Contants.phoneRegex, phone)) {
					showToast(HomeMarkingEditPassenger.this, "手机号码格式不正确！", 2000);
				} else {
					makeUpdateRequest(name, phone, address);
				}
			}
		});
	}

	/**
	 * 描述：修改
	 */
	private void makeUpdateRequest(String name, String phone, String address) {
		showProgressDialog(getString(R.string.info_requesting));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		// The stored id is a double, so it is truncated to an int before sending; 12.0 goes out as
		// "12" rather than "12.0".
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.id.name(), String.valueOf(Double.valueOf(patient.getId()).intValue()));
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.userId.name(), UserSession.getInstance().getUserBasic().getUserid());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.userName.name(), name);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.phone.name(), phone);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.address.name(), address);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.HOMEMARKING_EDIT_SINGLE_CONTACTS.getValue());
		// reportBackContent matches on this code, so it must stay equal to REQUEST_UPDATE.
		httpRequestEntity.setRequestCode(REQUEST_UPDATE);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (REQUEST_UPDATE.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				// On failure the form stays open with the user's edits, so they can correct them
				// and save again.
				super.showAlertDialog(handleResult.getMessage());
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
