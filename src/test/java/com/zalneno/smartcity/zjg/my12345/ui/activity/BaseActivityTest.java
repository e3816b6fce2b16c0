/*
 * Tests behaviour shared by the app's activities, exercised through RegisterActivity. It covers
 * how processCommonContent turns a reply into a HandleResult and when it closes the progress
 * dialog. It also covers how a refused access ticket ends the session, and that a destroyed
 * HttpAsyncTask reports nothing.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityTest extends AppTestCase {

	/**
	 * Builds a reply from raw text with parseContent4Json, so each case below starts from the text
	 * the server would send.
	 */
	private ResponseContentTamplate response(String json) {
		ResponseContentTamplate response = new ResponseContentTamplate();
		response.parseContent4Json(json);
		return response;
	}

	@Test
	public void processCommonContentTellsFailureByErrorOrHeadCode() {
		RegisterActivity activity = start(RegisterActivity.class);
		ResponseContentTamplate networkError = new ResponseContentTamplate();
		// A reply carrying an error message, as for a failed connection, yields that message as
		// the result's message.
		networkError.SetErrorMsg("网络连接失败，请检查网络后重试。");
		assertEquals("网络连接失败，请检查网络后重试。", activity.processCommonContent(networkError).getMessage());

		// A head rtnCode other than 000000 is a failure whose message is the head's rtnMsg.
		HandleResult refused = activity.processCommonContent(response("{\"head\":{\"rtnCode\":\"999999\",\"rtnMsg\":\"验证码错误\"},\"body\":{}}"));
		assertTrue(refused.isFail());
		assertEquals("验证码错误", refused.getMessage());
		// A head without rtnCode and text that is not JSON are both failures.
		assertTrue(activity.processCommonContent(response("{\"head\":{},\"body\":{}}")).isFail());
		assertTrue(activity.processCommonContent(response("not json")).isFail());

		// rtnCode 000000 is the success case.
		assertFalse(activity.processCommonContent(response("{\"head\":{\"rtnCode\":\"000000\"},\"body\":{}}")).isFail());
	}

	@Test
	public void onlyTheOneArgumentFormClosesTheProgressDialog() {
		RegisterActivity activity = start(RegisterActivity.class);
		String ok = "{\"head\":{\"rtnCode\":\"000000\"},\"body\":{}}";
		activity.showProgressDialog("请稍后...");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The two-argument form with false handles the reply but leaves the dialog showing.
		activity.processCommonContent(response(ok), false);
		assertTrue(progress.isShowing());
		activity.processCommonContent(response(ok));
		assertFalse(progress.isShowing());
	}

	@Test
	public void ticketNoLongerAcceptedClearsTheSessionAndOpensLogin() {
		RegisterActivity activity = start(RegisterActivity.class);
		// A ticket the server does not accept, on a session marked as logged in.
		UserSession.getInstance().setAccessTicket("expired");
		UserSession.getInstance().setLogin(true);
		List<HandleResult> results = new ArrayList<>();
		RequestContentTemplate content = new RequestContentTemplate();
		// Marks the request as one that carries the session's ticket.
		content.setRequestTicket(true);
		// The callback records the result, so the test can wait for a reply that arrives off the
		// main thread.
		new HttpAsyncTask(activity, rc -> results.add(activity.processCommonContent(rc)))
				.execute(new HttpRequestEntity(content, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.GET_USER_INFO.getValue()));
		waitFor(() -> !results.isEmpty());

		// The refused ticket gives a failed result, clears the login flag and the ticket, and
		// starts LoginActivity from the calling screen.
		assertTrue(results.get(0).isFail());
		assertFalse(UserSession.getInstance().isLogin());
		assertNull(UserSession.getInstance().getAccessTicket());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void destroyedTaskReportsNothing() throws Exception {
		List<ResponseContentTamplate> reported = new ArrayList<>();
		// A null activity gives the task no screen, so the callback list is its only visible
		// output.
		HttpAsyncTask task = new HttpAsyncTask(null, reported::add);
		task.execute(new HttpRequestEntity(new RequestContentTemplate(), Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.LOGIN.getValue()));
		// Destroyed right after execute, before its reply can arrive.
		task.distroy(true);
		// A control task with the same request shows that replies do arrive, so an empty list
		// cannot pass as proof that the destroyed task stayed silent.
		HttpAsyncTask control = new HttpAsyncTask(null, reported::add);
		control.execute(new HttpRequestEntity(new RequestContentTemplate(), Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.LOGIN.getValue()));
		waitFor(() -> !reported.isEmpty());
		// The extra sleep and one more idle give a late report from the destroyed task time to
		// reach the list before it is counted.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(1, reported.size());
	}
}
