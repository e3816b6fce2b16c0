/*
 * Edits or deletes an existing passenger received in the "busPassenger" extra. Validation and the
 * request body are shared with AddNewPassenger. Modify sends the whole record with its
 * passengerid, while delete sends only the id, after a confirm dialog. Both replies come back
 * through reportBackContent, told apart by request code, and success in either case ends with
 * RESULT_OK.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.DialogInterface;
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
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改、删除乘车人（extra "busPassenger"），成功后返回RESULT_OK
 */
public class EditPassenger extends BaseActivity implements IContentReportor {

	private static final String EDIT_PASSENGER_REQUEST = "EDIT_PASSENGER_REQUEST";
	private static final String DELETE_PASSENGER_REQUEST = "DELETE_PASSENGER_REQUEST";

	private NewBusPassenger busPassenger;
	private EditText nameInput;
	private EditText cardnumInput;
	private EditText phoneInput;
	private RadioButton ticketTypeAll;
	private RadioButton ticketTypeHalf;
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_passenger);

		// Without a passengerid, neither request could name the record, so the screen closes.
		busPassenger = readPassenger(getIntent().getSerializableExtra("busPassenger"));
		if (busPassenger == null || busPassenger.getPassengerid() == null) {
			finish();
			return;
		}

		nameInput = (EditText) findViewById(R.id.user_name_input);
		cardnumInput = (EditText) findViewById(R.id.identifying_code_input);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		ticketTypeAll = (RadioButton) findViewById(R.id.ticket_type_all);
		ticketTypeHalf = (RadioButton) findViewById(R.id.ticket_type_half);

		nameInput.setText(busPassenger.getName());
		cardnumInput.setText(busPassenger.getCardnum());
		phoneInput.setText(busPassenger.getPhonenumber());
		// Any passenger type other than full, including null, checks the half-ticket button.
		if (AddNewPassenger.TICKET_TYPE_FULL.equals(busPassenger.getPassengertype())) {
			ticketTypeAll.setChecked(true);
		} else {
			ticketTypeHalf.setChecked(true);
		}

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button modifyButton = (Button) findViewById(R.id.modify_button);
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewBusPassenger passenger = new NewBusPassenger();
				passenger.setPassengerid(busPassenger.getPassengerid());
				passenger.setName(nameInput.getText().toString().trim());
				// The stored card type is kept, falling back to the ID-card type when it is
				// absent.
				passenger.setCardtype(busPassenger.getCardtype() == null ? AddNewPassenger.CARD_TYPE_ID : busPassenger.getCardtype());
				passenger.setCardnum(cardnumInput.getText().toString().trim().toUpperCase());
				passenger.setPhonenumber(phoneInput.getText().toString().trim());
				passenger.setPassengertype(ticketTypeAll.isChecked() ? AddNewPassenger.TICKET_TYPE_FULL : AddNewPassenger.TICKET_TYPE_HALF);
				String error = AddNewPassenger.checkPassenger(passenger);
				if (error != null) {
					showToast(EditPassenger.this, error, Toast.LENGTH_SHORT);
				} else {
					showProgressDialog("正在保存乘车人，请稍后。");
					makeEditPassengerRequest(passenger);
				}
			}
		});

		Button deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button starts the delete. A null negative listener just closes the
				// dialog.
				showConfirmDialog("确定删除乘车人" + busPassenger.getName() + "吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("正在删除乘车人，请稍后。");
						makeDeletePassengerRequest();
					}
				}, null);
			}
		});
	}

	/**
	 * extra可能是其他乘车人实体（字段名相同），按字段转换为NewBusPassenger
	 */
	private NewBusPassenger readPassenger(Object extra) {
		// An object of the right type is returned as it is. Any other object is converted by a
		// Gson round trip through JSON, so only fields with the same names carry over.
		if (extra instanceof NewBusPassenger) {
			return (NewBusPassenger) extra;
		}
		if (extra == null) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(extra), NewBusPassenger.class);
	}

	private void makeEditPassengerRequest(NewBusPassenger passenger) {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.BUS.passenger.name(), AddNewPassenger.toPassengerBody(passenger));
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_EDIT_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(EDIT_PASSENGER_REQUEST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	private void makeDeletePassengerRequest() {
		// The delete body holds only passengerid.
		Map<String, Object> passenger = new LinkedHashMap<String, Object>();
		passenger.put("passengerid", busPassenger.getPassengerid());
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.BUS.passenger.name(), passenger);
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_DELETE_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(DELETE_PASSENGER_REQUEST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// This is the request code that was set on the entity when the request was made.
		String requestCode = responseContent.getResponseCode();
		if (EDIT_PASSENGER_REQUEST.equals(requestCode) || DELETE_PASSENGER_REQUEST.equals(requestCode)) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				if (!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage());
				}
			} else {
				// The success toast is chosen by request code. Both paths then return RESULT_OK.
				if (EDIT_PASSENGER_REQUEST.equals(requestCode)) {
					showToast(this, "乘车人已保存", Toast.LENGTH_SHORT);
				} else {
					showToast(this, "乘车人已删除", Toast.LENGTH_SHORT);
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
