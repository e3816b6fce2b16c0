/*
 * Base for the app's screens. It keeps at most one progress dialog and one custom dialog at a
 * time, each replacing the one before, and closes all three dialog fields in onDestroy.
 * Preferences are read and written in one private "smartcity" file. processCommonContent is the
 * shared first step of each reportBackContent: it closes the spinner, sets an error message on the
 * HandleResult for network errors and non-success head codes, and logs the user out on the
 * need-login code.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

/**
 * Dialogs, toasts, stored preferences and the common handling of server answers for every screen.
 */
public abstract class BaseActivity extends Activity {
	private static final String PREFERENCES = "smartcity";
	/**
	 * The head's rtnCode is compared as a string. Any value other than this success code,
	 * including a missing one, gives a message. The need-login code also triggers a logout.
	 */
	private static final String RTN_CODE_SUCCESS = "000000";
	private static final String RTN_CODE_NEED_LOGIN = "100001";

	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private Dialog customDialog;

	public void showToast(Context context, String message, int duration) {
		if (message == null || message.length() == 0) {
			return;
		}
		// A null or empty message shows nothing. Any duration other than LENGTH_LONG that is below
		// 3500 maps to short: 2000 gives short, and 3500 or more gives long.
		Toast.makeText(context, message, duration >= 3500 || duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String message) {
		showProgressDialog(message, null, null);
	}

	public void showProgressDialog(String message, String buttonText, DialogInterface.OnClickListener listener) {
		// The previous progress dialog is closed first, so repeated calls do not stack dialogs.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so it closes only through dismissProgressDialog or the
		// optional negative button.
		progressDialog.setCancelable(false);
		if (buttonText != null) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, listener);
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next call starts
		// fresh.
		progressDialog = null;
	}

	public void showAlertDialog(String message) {
		showAlertDialog(message, null);
	}

	public void showAlertDialog(String message, DialogInterface.OnClickListener okListener) {
		showDialog(new AlertDialog.Builder(this).setTitle(R.string.app_tip).setMessage(message)
				.setPositiveButton(R.string.app_ok, okListener));
	}

	public void showAlertDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(new AlertDialog.Builder(this).setTitle(R.string.app_tip).setMessage(message)
				.setPositiveButton(R.string.app_ok, okListener).setNegativeButton(R.string.app_cancel, cancelListener));
	}

	public void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		showAlertDialog(message, positiveListener, negativeListener);
	}

	/**
	 * This method takes the cancel listener before the ok listener, the reverse of
	 * showAlertDialog, and passes both on in showAlertDialog's order.
	 */
	public void showAlertDialogForCallcarBack(String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
		showAlertDialog(message, okListener, cancelListener);
	}

	private void showDialog(AlertDialog.Builder builder) {
		// No alert is shown on an activity that is already finishing.
		if (isFinishing()) {
			return;
		}
		// Alerts cannot be cancelled, so the user must press a button.
		alertDialog = builder.setCancelable(false).create();
		alertDialog.show();
	}

	public void showCustomDialog(String title, int iconId, String message, String leftText, View.OnClickListener leftListener,
			String rightText, View.OnClickListener rightListener) {
		closeCustomDialog();
		customDialog = new Dialog(this);
		// A null title removes the title bar. requestWindowFeature has to come before
		// setContentView, which is why it is called here first.
		if (title == null) {
			customDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		} else {
			customDialog.setTitle(title);
		}
		customDialog.setContentView(R.layout.comm_tip_dialog);
		customDialog.setCancelable(false);
		((ImageView) customDialog.findViewById(R.id.tip_icon)).setImageResource(iconId);
		((TextView) customDialog.findViewById(R.id.tip_msg)).setText(message);
		Button left = (Button) customDialog.findViewById(R.id.tip_left_button);
		left.setText(leftText);
		left.setOnClickListener(leftListener);
		Button right = (Button) customDialog.findViewById(R.id.tip_right_button);
		right.setText(rightText);
		right.setOnClickListener(rightListener);
		customDialog.show();
	}

	public void closeCustomDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
		customDialog = null;
	}

	public String takeString(String key) {
		// A missing key reads as an empty string. takeBoolean reads a missing key as false.
		return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(key, "");
	}

	public void saveString(String key, String value) {
		// commit writes the change at once on the calling thread.
		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public boolean takeBoolean(String key) {
		return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(key, false);
	}

	public void saveBoolean(String key, boolean value) {
		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public boolean checkNetworkAvailableAndShow() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity manager is treated the same as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
		return false;
	}

	public HandleResult processCommonContent(ResponseContentTamplate responseContent) {
		return processCommonContent(responseContent, true);
	}

	/**
	 * Fails with the network or parse error, or with the head's message when its code is not success.
	 * When the server no longer accepts the ticket, the session is cleared and the login screen opens.
	 */
	public HandleResult processCommonContent(ResponseContentTamplate responseContent, boolean dismissProgress) {
		if (dismissProgress) {
			// The dialog is closed first, so failure paths also take the spinner down. Callers
			// that pass false keep it on screen.
			dismissProgressDialog();
		}
		HandleResult result = new HandleResult();
		// A non-null error message ends processing with that message, before the head is read.
		if (responseContent.getErrorMsg() != null) {
			result.setMessage(responseContent.getErrorMsg());
			return result;
		}
		Object code = responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnCode.name());
		// equals against a String means a missing or non-string code counts as failure.
		if (!RTN_CODE_SUCCESS.equals(code)) {
			Object message = responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnMsg.name());
			// A non-string rtnMsg is replaced with a generic data-error text.
			result.setMessage(message instanceof String ? (String) message : "数据异常，请稍后尝试。");
			// On need-login the session is cleared, a long toast is shown and the login screen is
			// started, but this activity is not finished. A message is still set, so callers check
			// isNeedLogin to avoid showing an alert as well.
			if (isNeedLogin(responseContent)) {
				UserSession.getInstance().clear();
				showToast(this, getString(R.string.forced_to_offline), Toast.LENGTH_LONG);
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
		return result;
	}

	public boolean isNeedLogin(ResponseContentTamplate responseContent) {
		return RTN_CODE_NEED_LOGIN.equals(responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnCode.name()));
	}

	@Override
	protected void onDestroy() {
		// All three dialogs are closed before super.onDestroy, so none is left on the window being
		// destroyed.
		dismissProgressDialog();
		closeCustomDialog();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}
}
