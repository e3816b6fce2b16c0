/*
 * Collects a contact name and mobile number before a taxi request and hands them to
 * PhoneCallCarActivity. onCreate runs initData, initView and addAction in that order. initView
 * fills the two fields from UserSession where values exist and finds the confirm button, and
 * addAction then wires that button and the back button. A confirm tap checks the name, then the
 * number, then its format, and stops at the first failure with a toast. Once those pass, a GPS
 * check either opens a dialog or goes straight on, passing the trimmed values as extras "name" and
 * "phoneNo" and closing this screen.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PhoneCallCarContactsConfirm extends AbstractSlideMenuActivity {
	private EditText etUserName;
	private EditText etUserPhoneNum;
	private Button btnConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before addAction, because addAction sets a listener on btnConfirm and
		// only initView assigns it; in the other order the listener call would throw a
		// NullPointerException.
		initData();
		initView();
		addAction();
	}

	private void initData() {

	}

	private void initView() {
		etUserName = (EditText) findViewById(R.id.et_phone_call_car_contacts_name);
		etUserPhoneNum = (EditText) findViewById(R.id.et_phone_call_car_contacts_phone);
		btnConfirm = (Button) findViewById(R.id.btn_phone_call_car_confirm);
		// A field is prefilled only when the session object exists and its value is not the empty
		// string; otherwise the field keeps what the layout gives it.
		if (UserSession.getInstance().getUserBasic() != null
				&& !"".equals(UserSession.getInstance().getUserBasic()
						.getName())) {
			etUserName.setText(UserSession.getInstance().getUserBasic()
					.getName());
		}
		if (UserSession.getInstance().getUserAuth() != null
				&& !"".equals(UserSession.getInstance().getUserAuth()
						.getMobilenum())) {
			etUserPhoneNum.setText(UserSession.getInstance().getUserAuth()
					.getMobilenum());
		}

	}

	private void addAction() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 用于检查联系人手机号所使用的正则表达式
				String phoneRegex = "^((" + "14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[^4,\\D]))" + "\\d{8}$";
				// Both values are trimmed and final so the dialog listener below can capture them;
				// a name of only spaces counts as blank.
				final String name = etUserName.getText().toString().trim();
				final String phoneNo = etUserPhoneNum.getText().toString().trim();

				if (StringUtils.isBlank(name)) {
					showToast(PhoneCallCarContactsConfirm.this, "请输入姓名！", 2000);
				} else if (StringUtils.isBlank(phoneNo)) {
					showToast(PhoneCallCarContactsConfirm.this, "请输入手机号码！", 2000);
				} else if (!Pattern.matches(phoneRegex, phoneNo)) {
					showToast(PhoneCallCarContactsConfirm.this, "手机号码格式不正确！", 2000);
				} else if (!isGpsOpen(PhoneCallCarContactsConfirm.this)) {
					new AlertDialog.Builder(PhoneCallCarContactsConfirm.this)
							.setTitle("系统提示")
							.setMessage("GPS未打开，打开GPS定位更精准，是否打开?")
							.setPositiveButton(
									"是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startGps();
										}

									})
							.setNegativeButton(
									"否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intent = new Intent(
													PhoneCallCarContactsConfirm.this,
													PhoneCallCarActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("name", name);
											bundle.putString("phoneNo", phoneNo);
											intent.putExtras(bundle);
											startActivity(intent);
											// finish removes this screen, so going back from
											// PhoneCallCarActivity does not return here.
											finish();
										}
									}).show();
				} else {
					Intent intent = new Intent(PhoneCallCarContactsConfirm.this,
							PhoneCallCarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("phoneNo", phoneNo);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});
		
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						finish();
					}
					
				}
				);
	}
	
	// 判断GPS是否开启
	public boolean isGpsOpen(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		// 判断是否开启GPS功能
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 打开定位设置页面，失败时退回系统设置页面
	private void startGps() {
		// The same intent is reused for the fallback, so NEW_TASK also applies to the general
		// settings screen; if that fails too, the exception is dropped and the user stays on this
		// screen.
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {

			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected View getContentViewGroup() {
		return getLayoutInflater().inflate(
				R.layout.phone_call_car_contacts_confirm, null);
	}
}
