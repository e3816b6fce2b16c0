/*
 * Shows the logged-in user's photo, name, login, ID number and mobile from the session, and links
 * to real-name authentication and to changing the password. The fields are refilled in onResume,
 * so changes made on those screens appear on return. Logout asks for confirmation first, then
 * tells the server, clears the session, stores a flag and closes the screen.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserAuth;
import com.zalneno.smartcity.zjg.my12345.common.UserBasic;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.authentication.RealNameAuthenticationActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户设置：会话中的用户信息，实名认证，修改密码，退出登录（注销后下次启动不再自动登录）。
 */
public class AccountSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btn_goto_authentication).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountSettingActivity.this, RealNameAuthenticationActivity.class));
			}
		});
		findViewById(R.id.btn_goto_modify_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openModifyPassword();
			}
		});
		findViewById(R.id.exit_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null argument gives the cancel choice no action, so only confirming logs
				// out.
				showConfirmDialog(getString(R.string.logout_confirm_message), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}, null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserSession session = UserSession.getInstance();
		UserBasic userBasic = session.getUserBasic();
		UserAuth userAuth = session.getUserAuth();
		((ImageView) findViewById(R.id.user_head)).setImageBitmap(session.getHeaderIcon());
		// When either part of the session is null, its fields keep the text they already had.
		if (userBasic != null) {
			((TextView) findViewById(R.id.user_name_input)).setText(userBasic.getName());
			((TextView) findViewById(R.id.account_name_input)).setText(userBasic.getLogin());
		}
		if (userAuth != null) {
			((TextView) findViewById(R.id.indentify_input)).setText(userAuth.getIdcardcode());
			((TextView) findViewById(R.id.mobilephone_input)).setText(userAuth.getMobilenum());
		}
	}

	private void openModifyPassword() {
		startActivity(new Intent(this, ModifyPasswordActivity.class));
	}

	/**
	 * 通知服务器注销令牌（不等待应答），清除会话，并记下是手动注销的，下次启动不自动登录。
	 */
	private void logout() {
		// The ticket must be read before clear() below, since the request needs it.
		String ticket = UserSession.getInstance().getAccessTicket();
		// Without a ticket there is nothing to revoke, but the session is still cleared.
		if (ticket != null) {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put(Contants.PROTOCOL_REQ_BODY.accessTicket.name(), ticket);
			// Null arguments mean no callback, so the outcome of the request is never checked.
			new HttpAsyncTask(null, null).execute(new HttpRequestEntity(null, body,
					Contants.PROTOCOL_COMMAND.LOGOUT.getValue()));
		}
		UserSession.getInstance().clear();
		// Other code reading this flag must use the key "manul_logout" exactly as spelled.
		saveBoolean("manul_logout", true);
		finish();
	}
}
