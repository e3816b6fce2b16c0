/*
 * Drives the phone registration form: after binding the inherited fields and the agreement
 * checkbox, one button requests a registration code and another submits the account. A request is
 * sent only after the phone passes checkPhone, which rejects a blank number or one that does not
 * match Contants.phoneRegex. A submit also needs checkCodeAndPassword and a ticked agreement.
 * Responses are handled by VerifyCodeActivity.reportBackContent, which toasts for a code request
 * and, for REGISTER_REQUEST, shows getSuccessMessage and finishes the page once the user confirms.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.authentication.RealNameAuthProtocolContentActivity;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

/**
 * 手机号注册：手机号、验证码、两次密码、同意协议
 */
public class RegisterActivity extends VerifyCodeActivity {
	/**
	 * Request code for the submit; because it is not SEND_VERIFY_CODE_REQUEST, a successful reply
	 * takes the base class's success path.
	 */
	public static final String REGISTER_REQUEST = "REGISTER_REQUEST";
	/**
	 * Read only when the user submits; an unticked box blocks the request.
	 */
	private CheckBox cbAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		// These fill the base class fields, so phone() and checkCodeAndPassword read this layout's
		// inputs.
		etPhone = (EditText) findViewById(R.id.phone_num_input);
		etCode = (EditText) findViewById(R.id.identifying_code_input);
		etPassword = (EditText) findViewById(R.id.password_input);
		etPasswordConfirm = (EditText) findViewById(R.id.password_confirm_input);
		cbAgreement = (CheckBox) findViewById(R.id.agreement_checkbox);
		findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.onBackPressed();
			}
		});
		// 获取验证码
		findViewById(R.id.regist_code_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkPhone shows its own toast on failure, so nothing else is needed in the
				// false case.
				if (checkPhone()) {
					showProgressDialog(getString(R.string.info_requesting));
					RequestContentTemplate reqContent = new RequestContentTemplate();
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.MOBILENUM.name(), phone());
					sendRequest(reqContent, Contants.PROTOCOL_COMMAND.REGISTER_SEND_VERIFY_CODE.getValue(), SEND_VERIFY_CODE_REQUEST);
				}
			}
		});
		// 注册
		findViewById(R.id.regisger_user_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, each with one toast, so the
				// agreement is checked only after phone, code and passwords are valid.
				if (!checkPhone() || !checkCodeAndPassword("请输入密码！")) {
					return;
				} else if (!cbAgreement.isChecked()) {
					showToast(RegisterActivity.this, "请阅读并同意用户协议！", 2000);
				} else {
					String password = etPassword.getText().toString().trim();
					showProgressDialog(getString(R.string.info_requesting));
					RequestContentTemplate reqContent = new RequestContentTemplate();
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.MOBILENUM.name(), phone());
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.CODE.name(), etCode.getText().toString().trim());
					// The password is sent through AlgorithmUtil.SHA1, under the PASSWORD key,
					// where the reset screen uses NEWPWD.
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.PASSWORD.name(), AlgorithmUtil.SHA1(password));
					sendRequest(reqContent, Contants.PROTOCOL_COMMAND.REGISTER.getValue(), REGISTER_REQUEST);
				}
			}
		});
	}

	/** The agreement label (android:onClick in the layout): the user service agreement. */
	public void showAgreement(View view) {
		// Opens RealNameAuthProtocolContentActivity with the extra "type" set to "3".
		Intent intent = new Intent(this, RealNameAuthProtocolContentActivity.class);
		intent.putExtra("type", "3");
		startActivity(intent);
	}

	/**
	 * Returns false after one toast for a blank or ill-formed number. String.matches tests the
	 * whole trimmed text against Contants.phoneRegex, so for example " 123 " is tested as "123".
	 */
	private boolean checkPhone() {
		if (StringUtils.isBlank(phone())) {
			showToast(this, "请输入手机号码！", 2000);
			return false;
		} else if (!phone().matches(Contants.phoneRegex)) {
			showToast(this, "手机号码格式不正确！", 2000);
			return false;
		}
		return true;
	}

	@Override
	protected String getSuccessMessage() {
		// Shown in the base class's success dialog; confirming it finishes this registration page.
		return "注册成功，请登录";
	}
}
