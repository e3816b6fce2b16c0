/*
 * Drives the forgot-password form: the inherited phone, code and password fields are bound to this
 * layout, one button requests a code and another sends the reset. Both requests go through
 * VerifyCodeActivity.sendRequest, and its reportBackContent shows the result. A code request must
 * reach that method under SEND_VERIFY_CODE_REQUEST so that it only toasts. A reset goes under
 * RESET_PASSWORD_REQUEST, so it ends up in the success branch, which shows getSuccessMessage in a
 * dialog and closes the page.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

/**
 * 忘记密码：手机号、验证码、两次新密码
 */
public class ForgotPasswordActivity extends VerifyCodeActivity {
	/**
	 * Request code for the reset call; the base class never tests for it, so a successful reset
	 * falls through to its success dialog.
	 */
	public static final String RESET_PASSWORD_REQUEST = "RESET_PASSWORD_REQUEST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups below, which would otherwise return null and
		// break phone() and the checks in the base class.
		this.setContentView(R.layout.forgot_password_main);
		// These assignments fill the protected fields that phone() and checkCodeAndPassword read,
		// so all four must be bound before any button is pressed.
		etPhone = (EditText) findViewById(R.id.et_forgot_password_phone_no);
		etCode = (EditText) findViewById(R.id.et_forgot_password_verify_code);
		etPassword = (EditText) findViewById(R.id.et_forgot_password_new_pwd);
		etPasswordConfirm = (EditText) findViewById(R.id.et_forgot_password_new_pwd_confirm);
		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPasswordActivity.this.onBackPressed();
			}
		});
		// 获取验证码
		findViewById(R.id.btn_forgot_password_send_verify_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a blank phone is rejected here; the number is sent as trimmed, with no
				// format check.
				if (StringUtils.isBlank(phone())) {
					showToast(ForgotPasswordActivity.this, "请输入手机号码！", 2000);
				} else {
					showProgressDialog(getString(R.string.info_requesting));
					RequestContentTemplate reqContent = new RequestContentTemplate();
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.MOBILENUM.name(), phone());
					// Tagged SEND_VERIFY_CODE_REQUEST so that a success response only shows the
					// "code sent" toast and leaves the page open.
					sendRequest(reqContent, Contants.PROTOCOL_COMMAND.FORGOT_PASSWORD_SEND_VERIFY_CODE.getValue(), SEND_VERIFY_CODE_REQUEST);
				}
			}
		});
		// 重置密码
		findViewById(R.id.btn_forgot_password_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(phone())) {
					showToast(ForgotPasswordActivity.this, "请输入手机号码！", 2000);
				} else if (checkCodeAndPassword("请输入新密码！")) {
					// Trimmed the same way as in checkCodeAndPassword, so the value sent is the
					// one that passed the checks.
					String password = etPassword.getText().toString().trim();
					showProgressDialog(getString(R.string.info_requesting));
					RequestContentTemplate reqContent = new RequestContentTemplate();
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.MOBILENUM.name(), phone());
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.CODE.name(), etCode.getText().toString().trim());
					// The new password goes out through AlgorithmUtil.SHA1 rather than as typed.
					reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.NEWPWD.name(), AlgorithmUtil.SHA1(password));
					sendRequest(reqContent, Contants.PROTOCOL_COMMAND.FORGOT_PASSWORD_RESET.getValue(), RESET_PASSWORD_REQUEST);
				}
			}
		});
	}

	@Override
	protected String getSuccessMessage() {
		// Shown in the success dialog of reportBackContent; confirming that dialog finishes this
		// activity.
		return "密码重置成功，请使用新密码登录";
	}
}
