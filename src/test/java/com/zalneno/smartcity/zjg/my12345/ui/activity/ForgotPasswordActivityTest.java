/*
 * Resets a password through ForgotPasswordActivity, reading the verification code from the SMS
 * lines the server logs. Logins then show the old password refused and the new one accepted, and a
 * code that was never sent is refused.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;

import org.junit.Test;

public class ForgotPasswordActivityTest extends AppTestCase {

	/**
	 * Unlike AppTestCase.login, this does not wait for the screen to finish, so it also serves the
	 * refused login, which is checked by its alert.
	 */
	private LoginActivity login(String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_text, "zhangsan");
		type(login, R.id.password_text, password);
		click(login, R.id.login_button);
		return login;
	}

	@Test
	public void afterTheResetTheNewPasswordLogsInAndTheOldOneIsRefused() {
		ForgotPasswordActivity activity = start(ForgotPasswordActivity.class);
		type(activity, R.id.et_forgot_password_phone_no, "13800138000");
		click(activity, R.id.btn_forgot_password_send_verify_code);
		// smsCode waits until the server has logged a code for this phone, so the send click's
		// request must have been handled first.
		type(activity, R.id.et_forgot_password_verify_code, smsCode("13800138000"));
		type(activity, R.id.et_forgot_password_new_pwd, "newpass1");
		type(activity, R.id.et_forgot_password_new_pwd_confirm, "newpass1");
		click(activity, R.id.btn_forgot_password_reset);
		assertEquals("密码重置成功，请使用新密码登录", awaitAlert());

		login("123456");
		assertEquals("用户名或密码错误", awaitAlert());
		LoginActivity login = login("newpass1");
		waitFor(login::isFinishing);
		assertEquals("zhangsan", UserSession.getInstance().getUserName());
	}

	@Test
	public void wrongVerificationCodeIsRefused() {
		ForgotPasswordActivity activity = start(ForgotPasswordActivity.class);
		type(activity, R.id.et_forgot_password_phone_no, "13800138000");
		// No code is requested first, so 000000 matches nothing the server sent.
		type(activity, R.id.et_forgot_password_verify_code, "000000");
		type(activity, R.id.et_forgot_password_new_pwd, "newpass1");
		type(activity, R.id.et_forgot_password_new_pwd_confirm, "newpass1");
		click(activity, R.id.btn_forgot_password_reset);
		assertEquals("验证码错误", awaitAlert());
	}
}
