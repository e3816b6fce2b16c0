/*
 * Calls a taxi from the phone. A Baidu LocationClient fills the start point and its bd09ll
 * coordinates, or a "TaxiOrder" extra from order history fills both the start and the destination.
 * Submit sends the order with both points converted back by baiduToGps. The reply's order id
 * becomes currentOrder in state 0. While that state stays 0, queryState polls the order every
 * STATE_QUERY_INTERVAL ms on the main Handler. Each state reply replaces currentOrder and
 * refreshes the info line and buttons. Cancel and the call-driver button depend on that state, and
 * onDestroy stops polling, location and the last request.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.entiry.TaxiOrder;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util.BaiduMapUtils;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util.CallCarConstant;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_COMMAND;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_REQ_BODY;

import java.util.Map;

/**
 * 手机召车：定位起点，输入目的地后发送订单；调派中可取消订单，调派后可呼叫司机；也可电话召车。
 * 位置用百度坐标（bd09ll），发送时换回GPS坐标。地图只是占位视图。
 * 从历史订单重新召车时，附带"TaxiOrder"，起点和终点按订单填好。
 */
public class MainActivity extends BaseActivity implements IContentReportor {
	/**
	 * Request codes come back in the response and are the only way reportBackContent can tell the
	 * three calls apart.
	 */
	private static final String SEND_ORDER_REQUEST = "SEND_ORDER_REQUEST";
	private static final String CANCEL_ORDER_REQUEST = "CANCEL_ORDER_REQUEST";
	private static final String ORDER_STATE_REQUEST = "ORDER_STATE_REQUEST";
	/** 调派中时查询订单状态的间隔（毫秒） */
	public static final long STATE_QUERY_INTERVAL = 5000;
	/**
	 * Indexed by the order state. 0 means dispatching, 1 dispatched, 2 cancelled, and cancel
	 * success sets 2 locally; a state outside 0..5 shows no label.
	 */
	private static final String[] ORDER_STATES = { "调派中", "已调派", "已取消", "无供", "完成", "放空" };

	private LocationClient locationClient;
	private TextView informationText;
	private EditText addressEdit;
	private EditText destEdit;
	private Button submitButton;
	private Button cancelButton;
	private Button callDriverButton;
	// 起点、终点的百度坐标，0为没有位置
	private double startLatitude;
	private double startLongitude;
	private double destLatitude;
	private double destLongitude;
	// 最近发送的订单
	private TaxiOrder currentOrder;
	/**
	 * Only the most recent request task is kept, so onDestroy cancels that one alone.
	 */
	private HttpAsyncTask httpAsyncTask;
	/**
	 * Created with the activity, so queryState runs on the thread that created this activity.
	 */
	private Handler handler = new Handler();
	/**
	 * Queued either after a send succeeds or after a state reply that still shows state 0;
	 * removeCallbacks is called before each new post from the send paths, so at most one poll
	 * stays queued.
	 */
	private Runnable queryState = new Runnable() {
		@Override
		public void run() {
			makeOrderStateRequest();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoujizhaoche_main);

		// The session values go into static CallCarConstant fields, which every request reads.
		// When the user basic or phone is missing, the earlier static value stays.
		UserSession session = UserSession.getInstance();
		if (session.getUserBasic() != null) {
			CallCarConstant.userId = session.getUserBasic().getUserid();
		}
		CallCarConstant.username = session.getUserName();
		if (session.getUserAuth() != null && session.getUserAuth().getMobilenum() != null) {
			CallCarConstant.userPhone = session.getUserAuth().getMobilenum();
		}

		informationText = (TextView) findViewById(R.id.informationDisplayText);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		destEdit = (EditText) findViewById(R.id.destEdit);
		submitButton = (Button) findViewById(R.id.submitButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		callDriverButton = (Button) findViewById(R.id.callDriver);
		addActions();

		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		// bd09ll means fixes come in Baidu coordinates; makeSendOrderRequest converts them before
		// sending.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Every fix overwrites the start coordinates, including ones that came from a
				// history order.
				startLatitude = location.getLatitude();
				startLongitude = location.getLongitude();
				// District, street and number are joined with no separator; if none are present
				// the address field keeps its text.
				String address = "";
				if (location.getDistrict() != null) {
					address += location.getDistrict();
				}
				if (location.getStreet() != null) {
					address += location.getStreet();
				}
				if (location.getStreetNumber() != null) {
					address += location.getStreetNumber();
				}
				if (address.length() > 0) {
					addressEdit.setText(address);
				}
				// While an order is dispatching or dispatched, the info line keeps the order state
				// instead of the new address.
				if (currentOrder != null && currentOrder.getState() <= 1) {
					// 调派中、已调派时信息栏仍显示订单状态
					showOrder();
				} else {
					informationText.setText(getString(R.string.your_starting_point) + addressEdit.getText());
				}
			}
		});
		locationClient.start();

		// With a history order no fix is requested here, so the order's own start coordinates stay
		// unless the user asks for a location.
		TaxiOrder order = (TaxiOrder) getIntent().getSerializableExtra("TaxiOrder");
		if (order != null) {
			// 重新召车：起点、终点及其位置取自历史订单
			addressEdit.setText(order.getPickupPlace());
			startLatitude = order.getCustLatitude();
			startLongitude = order.getCustLongitude();
			destEdit.setText(order.getDestination());
			destLatitude = order.getDesLatitude();
			destLongitude = order.getDesLongitude();
			informationText.setText(getString(R.string.your_starting_point) + order.getPickupPlace());
		} else {
			locationClient.requestLocation();
		}
		// 手动改了目的地，原来的位置不再用
		destEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher is added after the history prefill, so a prefilled destination keeps
				// its coordinates; any later edit zeroes them, and baiduToGps then sends 0,0.
				destLatitude = 0;
				destLongitude = 0;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// With no order the state is -1: submit is enabled, cancel and call-driver are disabled.
		updateButtons();
	}

	private void addActions() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.getLocationButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The client is restarted if it was stopped; the reply arrives through the
				// listener set up in onCreate.
				informationText.setText(R.string.waiting_location_prompt);
				if (!locationClient.isStarted()) {
					locationClient.start();
				}
				locationClient.requestLocation();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String start = addressEdit.getText().toString().trim();
				String dest = destEdit.getText().toString().trim();
				// The start needs both a position and text. The destination needs only text, so it
				// may go out with 0,0 coordinates.
				if ((startLatitude == 0 && startLongitude == 0) || start.length() == 0) {
					showToast(MainActivity.this, getString(R.string.empty_start_point), Toast.LENGTH_SHORT);
				} else if (dest.length() == 0) {
					showToast(MainActivity.this, getString(R.string.ov_ill_address), Toast.LENGTH_SHORT);
				} else {
					showProgressDialog(getString(R.string.info_requesting));
					makeSendOrderRequest(start, dest);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog's confirm button sends the cancel; the null listener leaves the
				// other button with nothing to run.
				showAlertDialog(getString(R.string.cancel_order_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog(getString(R.string.info_requesting));
						makeCancelOrderRequest();
					}
				}, null);
			}
		});
		callDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialing needs a non-empty taxi phone, which only a state reply can supply, since
				// a new order has none.
				if (currentOrder == null || currentOrder.getTaxiPhone() == null || "".equals(currentOrder.getTaxiPhone())) {
					showToast(MainActivity.this, getString(R.string.call_driver_error), Toast.LENGTH_SHORT);
				} else {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentOrder.getTaxiPhone())));
				}
			}
		});
		findViewById(R.id.showHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "ORDER_TYPE" is passed as the int 4.
				startActivity(new Intent(MainActivity.this, MyOrdersActivity.class).putExtra("ORDER_TYPE", 4));
			}
		});
		findViewById(R.id.options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PhoneCallCarContactsConfirm.class));
			}
		});
	}

	/** 调派中可取消，已调派可呼叫司机，调派中不能再发订单 */
	private void updateButtons() {
		// Example: no order gives -1 and only submit is enabled; state 0 enables only cancel;
		// state 1 enables submit and call-driver; states 2 to 5 enable submit alone.
		int state = currentOrder == null ? -1 : (int) currentOrder.getState();
		submitButton.setEnabled(state != 0);
		cancelButton.setEnabled(state == 0);
		callDriverButton.setEnabled(state == 1);
	}

	/** 信息栏显示订单状态：调派中显示订单号，已调派显示车牌号 */
	private void showOrder() {
		// Requires a non-null currentOrder. For state 1 the text is the label, the vehicle label
		// and the car number; for every other state it is the order id label and the id.
		int state = (int) currentOrder.getState();
		String text = state >= 0 && state < ORDER_STATES.length ? ORDER_STATES[state] : "";
		if (state == 1) {
			text += "，" + getString(R.string.ov_order_vehicle_no) + currentOrder.getCarNo();
		} else {
			// The id is held as a double and cast to long, so it shows without a fraction.
			text += "，" + getString(R.string.ov_order_id) + (long) currentOrder.getOrderId();
		}
		informationText.setText(text);
		updateButtons();
	}

	private void makeSendOrderRequest(String start, String dest) {
		// Both points are converted even when the destination is 0,0; baiduToGps returns 0,0 for
		// it unchanged.
		LatLng custPoint = baiduToGps(startLatitude, startLongitude);
		LatLng desPoint = baiduToGps(destLatitude, destLongitude);
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.userId.name(), CallCarConstant.userId);
		reqContent.appendBody(PROTOCOL_REQ_BODY.phone.name(), CallCarConstant.userPhone);
		reqContent.appendBody(PROTOCOL_REQ_BODY.customName.name(), CallCarConstant.username);
		reqContent.appendBody(PROTOCOL_REQ_BODY.pickupPlace.name(), start);
		reqContent.appendBody(PROTOCOL_REQ_BODY.custLatitude.name(), String.valueOf(custPoint.latitude));
		reqContent.appendBody(PROTOCOL_REQ_BODY.custLongitude.name(), String.valueOf(custPoint.longitude));
		reqContent.appendBody(PROTOCOL_REQ_BODY.destination.name(), dest);
		reqContent.appendBody(PROTOCOL_REQ_BODY.desLatitude.name(), String.valueOf(desPoint.latitude));
		reqContent.appendBody(PROTOCOL_REQ_BODY.desLongitude.name(), String.valueOf(desPoint.longitude));
		// User id, phone and name come from the CallCarConstant statics set in onCreate.
		execute(reqContent, PROTOCOL_COMMAND.SEND_ORDER_REQUEST, SEND_ORDER_REQUEST);
	}

	private void makeCancelOrderRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// Sends the current order's id as a whole number; the cancel button is enabled only when
		// currentOrder is dispatching, so it is not null here.
		reqContent.appendBody(PROTOCOL_REQ_BODY.orderId.name(), String.valueOf((long) currentOrder.getOrderId()));
		reqContent.appendBody(PROTOCOL_REQ_BODY.phone.name(), CallCarConstant.userPhone);
		execute(reqContent, PROTOCOL_COMMAND.CANCEL_ORDER_REQUEST, CANCEL_ORDER_REQUEST);
	}

	private void makeOrderStateRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// currentOrder must be set; every caller reaches this only after an order exists.
		reqContent.appendBody(PROTOCOL_REQ_BODY.orderId.name(), String.valueOf((long) currentOrder.getOrderId()));
		execute(reqContent, PROTOCOL_COMMAND.SINGLE_ORDER_BY_ID_REQUEST, ORDER_STATE_REQUEST);
	}

	private void execute(RequestContentTemplate reqContent, PROTOCOL_COMMAND command, String requestCode) {
		// Each call makes a new task and replaces the field, so replies can arrive in any order
		// and are sorted by request code.
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, command.getValue());
		httpRequestEntity.setRequestCode(requestCode);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		String code = responseContent.getResponseCode();
		// State polls are handled first and return early, so their failures never reach the alert
		// paths below.
		if (ORDER_STATE_REQUEST.equals(code)) {
			HandleResult hr = processCommonContent(responseContent, false);
			Object body = responseContent.getBody();
			if (!hr.isFail() && body instanceof Map && currentOrder != null) {
				TaxiOrder order = (TaxiOrder) BeansUtil.map2Bean((Map) body, TaxiOrder.class);
				// The id check drops a late reply for an earlier order.
				if (order != null && order.getOrderId() == currentOrder.getOrderId()) {
					currentOrder = order;
					showOrder();
				}
			}
			// Polling goes on while the state is still 0, even after a failed or unusable reply,
			// and ends once any other state arrives.
			if (currentOrder != null && (int) currentOrder.getState() == 0) {
				handler.postDelayed(queryState, STATE_QUERY_INTERVAL);
			}
			return;
		}
		HandleResult hr = processCommonContent(responseContent);
		if (hr.isFail()) {
			// A login failure skips the alert here; the alert is shown only for other failures.
			if (!isNeedLogin(responseContent)) {
				showAlertDialog(hr.getMessage());
			}
			if (CANCEL_ORDER_REQUEST.equals(code)) {
				// 取消失败多半是订单已调派：马上查询状态
				handler.removeCallbacks(queryState);
				makeOrderStateRequest();
			}
		} else if (SEND_ORDER_REQUEST.equals(code)) {
			Object body = responseContent.getBody();
			// Only a Double id in a Map body is accepted; anything else counts as bad data and
			// sets no order.
			Object orderId = body instanceof Map ? ((Map) body).get(PROTOCOL_REQ_BODY.orderId.name()) : null;
			if (orderId instanceof Double) {
				currentOrder = new TaxiOrder();
				currentOrder.setOrderId((Double) orderId);
				currentOrder.setState(0);
				// The new order holds just the id, state 0 and the typed places; car number and
				// taxi phone come later from state replies.
				currentOrder.setPickupPlace(addressEdit.getText().toString().trim());
				currentOrder.setDestination(destEdit.getText().toString().trim());
				showOrder();
				// Removing before posting keeps a single poll queued even after repeated submits.
				handler.removeCallbacks(queryState);
				handler.postDelayed(queryState, STATE_QUERY_INTERVAL);
			} else {
				showAlertDialog("数据异常，请稍后尝试。");
			}
		} else if (CANCEL_ORDER_REQUEST.equals(code)) {
			handler.removeCallbacks(queryState);
			// State 2 matches the cancelled label, and updateButtons then leaves only submit
			// enabled.
			currentOrder.setState(2);
			showOrder();
			showToast(this, getString(R.string.cancel_order_success), Toast.LENGTH_SHORT);
		}
	}

	/** 百度坐标换回GPS坐标：用GPS到百度的转换逐次逼近；没有位置（0）仍为0 */
	private static LatLng baiduToGps(double latitude, double longitude) {
		// 0,0 stands for no position and is returned as is instead of being converted.
		if (latitude == 0 && longitude == 0) {
			return new LatLng(0, 0);
		}
		double lat = latitude;
		double lon = longitude;
		// Starts from the Baidu point b and runs the GPS to Baidu conversion f on the guess g,
		// then moves g by b - f(g). If f adds a fixed offset d, the first pass already gives b -
		// d. The loop runs three passes, or fewer if the conversion returns null, and then returns
		// the estimate so far.
		for (int i = 0; i < 3; i++) {
			LatLng point = BaiduMapUtils.convertPointGpsToBaidu(lat, lon);
			if (point == null) {
				break;
			}
			lat += latitude - point.latitude;
			lon += longitude - point.longitude;
		}
		return new LatLng(lat, lon);
	}

	@Override
	protected void onDestroy() {
		// The pending poll is removed first so that it cannot run after the activity is gone.
		handler.removeCallbacks(queryState);
		locationClient.stop();
		if (httpAsyncTask != null) {
			httpAsyncTask.distroy(true);
		}
		super.onDestroy();
	}
}
