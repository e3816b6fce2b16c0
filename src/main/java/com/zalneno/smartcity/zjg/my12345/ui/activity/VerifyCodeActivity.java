/*
 * Forms the base for phone, code and password screens. Subclasses bind the four protected EditText
 * fields in onCreate and call sendRequest with a request code. reportBackContent then routes the
 * reply: a failure shows an alert and the page stays, SEND_VERIFY_CODE_REQUEST shows a toast, and
 * any other code counts as a completed submit. In that case getSuccessMessage is shown and the
 * page finishes once the user confirms.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

/**
 * 手机号、验证码、两次密码的表单（注册、忘记密码）：发送请求，提交成功后提示并关闭本页
 */
public abstract class VerifyCodeActivity extends BaseActivity implements IContentReportor {
	/**
	 * Shared request code for code requests; reportBackContent compares each response code against
	 * it to choose the toast.
	 */
	public static final String SEND_VERIFY_CODE_REQUEST = "SEND_VERIFY_CODE_REQUEST";
	/**
	 * Left null here; subclasses must assign all four before phone() or checkCodeAndPassword run.
	 */
	protected EditText etPhone, etCode, etPassword, etPasswordConfirm;
	/**
	 * Holds only the latest task, because each sendRequest replaces it; onDestroy cancels just
	 * that one.
	 */
	private HttpAsyncTask httpAsyncTask;

	/** 提交成功后的提示 */
	protected abstract String getSuccessMessage();

	protected String phone() {
		// Trimmed, so a phone made only of spaces comes back as an empty string.
		return etPhone.getText().toString().trim();
	}

	/** 验证码非空，密码非空、两次一致且不少于6位；不通过时提示并返回false */
	protected boolean checkCodeAndPassword(String passwordBlankMessage) {
		// Each failing check shows one toast and ends at return false. For example, "12345" typed
		// in both password fields passes the blank and match checks but fails the length check.
		String password = etPassword.getText().toString().trim();
		if (StringUtils.isBlank(etCode.getText().toString())) {
			showToast(this, "请输入验证码！", 2000);
		} else if (StringUtils.isBlank(password)) {
			showToast(this, passwordBlankMessage, 2000);
		} else if (!password.equals(etPasswordConfirm.getText().toString().trim())) {
			showToast(this, "两次输入密码不一致!", 2000);
		} else if (password.length() < 6) {
			showToast(this, "密码不能少于6位!", 2000);
		} else {
			return true;
		}
		return false;
	}

	protected void sendRequest(RequestContentTemplate reqContent, String command, String requestCode) {
		// Every request goes to Contants.SERVER_HOST; only the command and the body differ.
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, command);
		// reportBackContent reads this code back from the response to tell the requests apart.
		httpRequestEntity.setRequestCode(requestCode);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Common handling in BaseActivity comes first; only its result decides between the failure
		// alert and the branches below.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			// The failure dialog has no listener, so the form stays open with its input for
			// another try.
			showAlertDialog(handleResult.getMessage(), null);
		} else if (SEND_VERIFY_CODE_REQUEST.equals(responseContent.getResponseCode())) {
			showToast(this, "验证码已发送，请注意查收", 2000);
		} else {
			// Every successful request other than a code request ends here; finish runs only when
			// the dialog button is pressed.
			showAlertDialog(getSuccessMessage(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (httpAsyncTask != null) {
			// Stops the outstanding task so it does not report back to an activity that is being
			// destroyed.
			httpAsyncTask.distroy(true);
		}
		super.onDestroy();
	}
}
