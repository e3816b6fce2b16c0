/*
 * Logs in through LoginActivity against the server: a good account fills the session and the saved
 * login fields, and a wrong password shows the server's message. Empty fields are refused without
 * a request, and a stopped server gives the network failure message.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestCase {

	/**
	 * Does not wait, so each test checks the outcome in its own way.
	 */
	private LoginActivity submit(String user, String password) {
		LoginActivity activity = start(LoginActivity.class);
		type(activity, R.id.user_name_text, user);
		type(activity, R.id.password_text, password);
		click(activity, R.id.login_button);
		return activity;
	}

	@Test
	public void accountOfTheServerLogsInAndTheScreenCloses() {
		LoginActivity activity = submit("zhangsan", "123456");
		// The progress dialog is already showing right after the click, before the reply comes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(activity::isFinishing);

		UserSession session = UserSession.getInstance();
		assertTrue(session.isLogin());
		assertNotNull(session.getAccessTicket());
		assertEquals("zhangsan", session.getUserName());
		assertEquals("13800138000", session.getUserAuth().getMobilenum());
		assertEquals("zhangsan", activity.takeString("userName"));
		// The saved password is the SHA1 of the typed password, not the plain text.
		assertEquals(AlgorithmUtil.SHA1("123456"), activity.takeString("password"));
		assertFalse(activity.takeBoolean("manul_logout"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		submit("zhangsan", "000000");
		assertEquals("用户名或密码错误", awaitAlert());
		assertFalse(UserSession.getInstance().isLogin());
	}

	@Test
	public void emptyFieldsAreRefusedWithoutARequest() {
		submit("", "123456");
		assertEquals("用户名不能为空！", awaitAlert());
		// A single space is refused as an empty password.
		submit("zhangsan", " ");
		assertEquals("密码不能为空！", awaitAlert());
		// The server log has no /LOGIN request, so both refusals happened on the device.
		assertFalse(server.log().contains("/LOGIN"));
	}

	@Test
	public void serverDownSaysTheNetworkFailed() {
		// Stopping the server first makes the login request fail to connect.
		server.stop();
		submit("zhangsan", "123456");
		assertEquals("网络连接失败，请检查网络后重试。", awaitAlert());
	}
}
