/*
 * Changes the logged-in user's password in two server round trips. The finish button checks the
 * three fields locally, records the new password's strength, then asks the server whether the
 * SHA-1 of the original password is correct. reportBackContent chains a success into the update
 * request, which sends the old and new digests plus the strength. On success the new digest is
 * saved and a dialog appears whose button returns to MainActivity. Both requests read the user id
 * from UserSession's UserBasic, so a session must already exist.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

public class ModifyPasswordActivity extends BaseActivity implements
		IContentReportor {
	/**
	 * Request codes set on each entity and matched in reportBackContent to route the response.
	 */
	public static final String ORIGINAL_PASSWORD_IS_RIGHT_REQUEST = "ORIGINAL_PASSWORD_IS_RIGHT_REQUEST";
	public static final String MODIFY_PASSWORD_REQUEST = "MODIFY_PASSWORD_REQUEST";
	private EditText etPassword, etPasswordConfirm, etOriginalPassword;
	private HttpAsyncTask httpAsyncTask;
	/**
	 * Built in addAction and used only as the button handler of the success dialog.
	 */
	private DialogInterface.OnClickListener finishListener;
	/**
	 * Computed during validation from the confirmation field and read later by makeSubmitRequest.
	 */
	private int passwordStrength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_password_main);
		initView();
		addAction();
		initData();

	}

	private void initView() {
		etOriginalPassword = (EditText) findViewById(R.id.et_forgot_password_original_pwd);
		etPassword = (EditText) findViewById(R.id.et_forgot_password_new_pwd);
		etPasswordConfirm = (EditText) findViewById(R.id.et_forgot_password_new_pwd_confirm);
	}

	private void initData() {

	}

	private void addAction() {
		// 返回键
		findViewById(R.id.imageButton1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ModifyPasswordActivity.this.onBackPressed();
					}
				});
		// 完成
		findViewById(R.id.btn_forgot_password_reset).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All three fields are trimmed before checking, in this order: original
						// blank, new blank, confirmation blank, mismatch, length. For example,
						// "abc12" typed twice passes the match check but fails the six-character
						// rule.
						String newPwdStr = etPassword.getText().toString()
								.trim();
						String newPwdStrConfirm = etPasswordConfirm.getText()
								.toString().trim();
						String orignalPwdStr = etOriginalPassword.getText()
								.toString().trim();
						if (StringUtils.isBlank(orignalPwdStr)) {
							showToast(ModifyPasswordActivity.this, "请输入原始密码！", 2000);
						} else if (StringUtils.isBlank(newPwdStr)) {
							showToast(ModifyPasswordActivity.this, "请输入新密码！",
									2000);
						} else if (StringUtils.isBlank(newPwdStrConfirm)) {
							showToast(ModifyPasswordActivity.this, "请输入确认密码！",
									2000);
						} else if (!newPwdStr.equals(newPwdStrConfirm)) {
							showToast(ModifyPasswordActivity.this,
									"两次输入密码不一致!", 2000);
						} else if (newPwdStr.length() < 6
								|| newPwdStrConfirm.length() < 6) {
							showToast(ModifyPasswordActivity.this, "密码不能少于6位!",
									2000);
						} else {
							// At this point the confirmation equals the new password, so either
							// field gives the same strength.
							passwordStrength = AlgorithmUtil
									.getPwdStrength(newPwdStrConfirm);
							// This class dismisses the progress dialog only when the update
							// response arrives.
							showProgressDialog(getString(R.string.info_requesting));
							makeOriginalPasswordIsRightRequest();
						}
					}
				});
		finishListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ModifyPasswordActivity.this,
						MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and removes the activities
				// stacked above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ModifyPasswordActivity.this.finish();
			}
		};
	}

	/**
	 * 检测原始密码是否正确
	 */
	private void makeOriginalPasswordIsRightRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		// The check sends USER_ID and PASSWORD keys, while the update uses USERID, OLDPWD and
		// NEWPWD.
		reqContent.appendBody(
				Contants.PROTOCOL_REQ_BODY.USER_ID.name(),
				UserSession.getInstance().getUserBasic().getUserid());
		// The digest is computed from the field each time it is needed rather than kept from
		// validation.
		String oldPwd = AlgorithmUtil.SHA1(etOriginalPassword.getText()
				.toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.PASSWORD.name(), oldPwd);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.FORGOT_PASSWORD_ORIGINAL_IS_RIGHT.getValue());
		httpRequestEntity.setRequestCode(ORIGINAL_PASSWORD_IS_RIGHT_REQUEST);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * 提交请求
	 */
	private void makeSubmitRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.USERID.name(),
				UserSession.getInstance().getUserBasic().getUserid());
		String oldPwd = AlgorithmUtil.SHA1(etOriginalPassword.getText()
				.toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.OLDPWD.name(), oldPwd);
		String newPwd = AlgorithmUtil.SHA1(etPasswordConfirm.getText()
				.toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.NEWPWD.name(), newPwd);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.PWDSTRENGTH.name(),
				String.valueOf(passwordStrength));
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.FORGOT_PASSWORD_UPDATE.getValue());
		httpRequestEntity.setRequestCode(MODIFY_PASSWORD_REQUEST);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);

	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (responseContent.getResponseCode().equals(
				ORIGINAL_PASSWORD_IS_RIGHT_REQUEST)) {
			HandleResult handleResult = super
					.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(), null);
			} else {
				// The update is sent only after the server accepts the original password.
				makeSubmitRequest();
			}
		} else if (responseContent.getResponseCode().equals(
				MODIFY_PASSWORD_REQUEST)) {
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			dismissProgressDialog();
			HandleResult handleResult = super
					.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(), null);
			} else {
				// The saved password uses the same "password" key as LoginActivity, so the stored
				// credential follows the new password. manul_logout and CONCERNED_IDS are reset
				// the same way as after a login.
				super.saveString("password", AlgorithmUtil.SHA1(etPasswordConfirm.getText()
						.toString().trim()));
				super.saveBoolean("manul_logout", false);
				super.saveString(Contants.MO.CONCERNED_IDS.name(), "");
				showAlertDialog("您的密码已修改成功", finishListener);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
