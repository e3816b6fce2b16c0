/*
 * Collects a new passenger's name, ID card number, phone and ticket kind from the form, validates
 * them, and sends an add-passenger request. The server's reply arrives in reportBackContent, which
 * shows a toast and closes the screen with RESULT_OK on success. checkPassenger and
 * toPassengerBody are static so EditPassenger applies the same checks and builds the same request
 * body. The progress dialog opened before the request is closed by processCommonContent when the
 * reply comes in.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.IdCardVerified;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 新增乘车人，保存成功后返回RESULT_OK
 */
public class AddNewPassenger extends BaseActivity implements IContentReportor {

	/**
	 * Set as the request code on the entity and compared with the response code, so replies tagged
	 * with any other code are ignored.
	 */
	private static final String ADD_PASSENGER_REQUEST = "ADD_PASSENGER_REQUEST";
	// 证件类型：身份证
	public static final String CARD_TYPE_ID = "1";
	// 票种：全票、半票
	public static final String TICKET_TYPE_FULL = "0";
	public static final String TICKET_TYPE_HALF = "1";

	private EditText nameInput;
	private EditText cardnumInput;
	private EditText phoneInput;
	private RadioButton ticketTypeAll;
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_passenger);

		nameInput = (EditText) findViewById(R.id.user_name_input);
		cardnumInput = (EditText) findViewById(R.id.identifying_code_input);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		ticketTypeAll = (RadioButton) findViewById(R.id.ticket_type_all);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button saveButton = (Button) findViewById(R.id.save_passenger_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewBusPassenger passenger = new NewBusPassenger();
				passenger.setName(nameInput.getText().toString().trim());
				passenger.setCardtype(CARD_TYPE_ID);
				// Upper-casing means a trailing letter typed in lower case is validated and sent
				// in upper case.
				passenger.setCardnum(cardnumInput.getText().toString().trim().toUpperCase());
				passenger.setPhonenumber(phoneInput.getText().toString().trim());
				// Only the full-ticket radio button is read, so any other state, including neither
				// being checked, counts as a half ticket.
				passenger.setPassengertype(ticketTypeAll.isChecked() ? TICKET_TYPE_FULL : TICKET_TYPE_HALF);
				// Validation runs before the progress dialog opens, so a bad form only shows a
				// toast and sends nothing.
				String error = checkPassenger(passenger);
				if (error != null) {
					showToast(AddNewPassenger.this, error, Toast.LENGTH_SHORT);
				} else {
					showProgressDialog("正在保存乘车人，请稍后。");
					makeAddPassengerRequest(passenger);
				}
			}
		});
	}

	/**
	 * 检查乘车人信息，有误时返回提示，无误时返回null
	 */
	public static String checkPassenger(NewBusPassenger passenger) {
		// Checks run in order and the first failure's message is returned, so one toast names one
		// problem. Callers trim the name first, so a name of only spaces counts as empty.
		if (passenger.getName() == null || passenger.getName().length() == 0) {
			return "请输入乘车人姓名";
		}
		if (passenger.getCardnum() == null || passenger.getCardnum().length() == 0) {
			return "请输入证件号码";
		}
		// The length must be exactly 18 before IdCardVerified.IDCardValidate is consulted, so a
		// 15-character number fails here whatever that check would say.
		if (passenger.getCardnum().length() != 18 || !IdCardVerified.IDCardValidate(passenger.getCardnum())) {
			return "身份证号码格式错误";
		}
		String phone = passenger.getPhonenumber();
		// The phone number is optional and empty passes. Otherwise it must be 11 digits: a 1, then
		// a digit from 3 to 9, then nine more. For example 13812345678 passes, and 12812345678
		// fails on its second digit.
		if (phone != null && phone.length() > 0 && !phone.matches("1[3-9]\\d{9}")) {
			return "手机号码格式错误";
		}
		return null;
	}

	/**
	 * 请求body中的乘车人（key为Contants.BUS.passenger），passengerid为空时不发送
	 */
	public static Map<String, Object> toPassengerBody(NewBusPassenger passenger) {
		// A LinkedHashMap keeps the keys in insertion order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The add flow leaves passengerid null, so the key is left out. The edit flow sets it, so
		// the record to change is named.
		if (passenger.getPassengerid() != null) {
			map.put("passengerid", passenger.getPassengerid());
		}
		map.put("passengertype", passenger.getPassengertype());
		map.put("name", passenger.getName());
		map.put("cardtype", passenger.getCardtype());
		map.put("cardnum", passenger.getCardnum());
		// A null phone is sent as an empty string rather than null.
		map.put("phonenumber", passenger.getPhonenumber() == null ? "" : passenger.getPhonenumber());
		return map;
	}

	private void makeAddPassengerRequest(NewBusPassenger passenger) {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.BUS.passenger.name(), toPassengerBody(passenger));
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_ADD_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(ADD_PASSENGER_REQUEST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (ADD_PASSENGER_REQUEST.equals(responseContent.getResponseCode())) {
			// processCommonContent also closes the progress dialog. On a login-expired code it
			// clears the session and opens the login screen, so the alert is skipped in that case
			// and the user sees only one message.
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				if (!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage());
				}
			} else {
				showToast(this, "乘车人已保存", Toast.LENGTH_SHORT);
				// The result is set before finish so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
