/*
 * Runs registration against the test server. A new phone number requests a code, reads it back
 * with smsCode, fills both passwords and ticks the agreement, then logs in with the new account. A
 * number already on file is refused as soon as the code is requested.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;

import org.junit.Test;

public class RegisterActivityTest extends AppTestCase {

	@Test
	public void newPhoneRegistersAndThenLogsIn() {
		RegisterActivity activity = start(RegisterActivity.class);
		type(activity, R.id.phone_num_input, "13712345678");
		click(activity, R.id.regist_code_button);
		String code = smsCode("13712345678");
		type(activity, R.id.identifying_code_input, code);
		type(activity, R.id.password_input, "abc123");
		type(activity, R.id.password_confirm_input, "abc123");
		((CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
		click(activity, R.id.regisger_user_button);
		assertEquals("注册成功，请登录", awaitAlert());
		// The alert's OK closes the registration screen, and waitFor lets it finish before the
		// login screen starts.
		lastAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_text, "13712345678");
		type(login, R.id.password_text, "abc123");
		click(login, R.id.login_button);
		waitFor(login::isFinishing);
		assertEquals("13712345678", UserSession.getInstance().getUserName());
	}

	@Test
	public void registeredPhoneIsRefused() {
		RegisterActivity activity = start(RegisterActivity.class);
		type(activity, R.id.phone_num_input, "13800138000");
		click(activity, R.id.regist_code_button);
		assertEquals("该手机号已注册", awaitAlert());
	}
}
