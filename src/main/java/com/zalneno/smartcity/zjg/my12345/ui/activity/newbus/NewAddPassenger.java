/*
 * Runs the screen where a user picks passengers for one bus shift and submits the ticket order.
 * onCreate reads the shift from the "busShift" intent extra, shows its details and wires the back,
 * add-passenger and submit buttons. The passenger picker returns its selection to
 * onActivityResult, which stores it in selectedPassengerList, builds the list adapter and
 * refreshes the total price. Submitting turns the selection into a TicketPassengerInfo, sends it
 * through an HttpAsyncTask, and reportBackContent opens the success screen with the returned
 * order. busShift, selectedPassengerList and httpAsyncTask are shared across these steps.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.adapter.NewBusSelectedPassengerAdapter;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusOrder;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.LoginActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewAddPassenger extends AbstractSlideMenuActivity implements
		IContentReportor {
	/**
	 * Tag set as the request code of the submit request; reportBackContent compares the response
	 * code against it to recognise that response.
	 */
	private static final String NEW_SUBMIT_ORDER_REQUEST = "NEW_SUBMIT_ORDER_REQUEST";
	private LinearLayout addPassengerButton = null;
	private ListView dataList = null;
	private NewBusSelectedPassengerAdapter newBusSelectedPassengerAdapter;
	/**
	 * Holds the submit task that is in flight, so the progress dialog's cancel button can destroy
	 * it. Each submit replaces it.
	 */
	private HttpAsyncTask httpAsyncTask = null;
	private List<NewBusPassenger> busPassengerList = new ArrayList<NewBusPassenger>();
	private NewBusShift busShift = null;
	private Button submitOrder = null;
	private TextView totalPriceTV = null;
	private RelativeLayout totalPriceRel;

	private ImageView userphoto;
	
	/**
	 * Copied from busShift in onCreate and handed to every adapter that onActivityResult builds.
	 */
	private String price;// 全价
	private String halfPrice;// 半价

	// 已经选择的乘客
	private List<NewBusPassenger> selectedPassengerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userphoto = (ImageView) findViewById(R.id.user_photo);
		totalPriceRel = (RelativeLayout) findViewById(R.id.total_price__rel);
		dataList = (ListView) findViewById(R.id.passenger_list_main);

		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		// With no intent or no shift extra the screen finishes at once. The listeners and
		// totalPriceTV are only set up when a shift exists, so later code relies on busShift being
		// non-null.
		if (intent == null) {
			this.finish();
		} else {
			busShift = (NewBusShift) intent.getSerializableExtra("busShift");
			if (busShift == null) {
				this.finish();
			} else {
				price = busShift.getPrice();
				halfPrice = busShift.getHalfprice();
				initView(busShift);
				// 通过乘客列表Activity选择乘客，点击确定完成选择。在onActivityResult中处理
				addPassengerButton = (LinearLayout) findViewById(R.id.add_new_passenger); // 选票人按钮
				addPassengerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A user who is not logged in gets a dialog whose button opens
						// LoginActivity, and the passenger picker is not opened.
						if (!UserSession.getInstance().isLogin()) {
							showAlertDialog("您尚未登录，请先登录",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													NewAddPassenger.this,
													LoginActivity.class);
											startActivity(intent);
										}
									}, null);

						} else {
							Intent intent = new Intent(NewAddPassenger.this,
									NewBusCommonPassenger.class);
							// Request code 1 is the only one onActivityResult accepts.
							startActivityForResult(intent, 1);
						}
					}
				});

				submitOrder = (Button) findViewById(R.id.submit_order_button);
				submitOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TicketPassengerInfo info = getTicketPassengerInfo();
						// getTicketPassengerInfo returns null only when nothing is selected.
						// Otherwise its counts drive the next check, which rejects a selection
						// with at least one non-"0" (half-price) passenger and no "0" (full-price)
						// passenger.
						if (info == null) {
							Toast.makeText(NewAddPassenger.this, "请选择乘车人",
									Toast.LENGTH_SHORT).show();
						} else if (info.halfTicketCount >= 1
								&& info.fullTicketCount == 0) {
							Toast.makeText(NewAddPassenger.this, "儿童票需要成人携带，请购买成人票",
									2000).show();
						} else {
							// The dialog goes up before the request is sent. Its button dismisses
							// the dialog, destroys the running task and clears the field, so no
							// task is left for a later cancel.
							showProgressDialog("正在提交订单，请稍后。", "取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dismissProgressDialog();
											if (httpAsyncTask != null) {
												httpAsyncTask.distroy(true);
												httpAsyncTask = null;
											}
										}
									});
							makeNewSubmitOrderRequest(info);
						}
					}
				});
				// Looked up last. processTotalPrice only runs from onActivityResult, so the field
				// is set by the time the total is written.
				totalPriceTV = (TextView) findViewById(R.id.total_price);
			}

		}
	 }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void showProgressDialog(String body, String buttonName,
			DialogInterface.OnClickListener onClickListener) {
		super.showProgressDialog(body, buttonName, onClickListener);
	}

	@Override
	public void showAlertDialog(String body) {
		super.showAlertDialog(body, null);
	}

	private void initView(NewBusShift busShift) {
		TextView tvStartDate = (TextView) findViewById(R.id.start_date);
		// The shift date arrives as yyyyMMdd and is shown in the yyyy年MM月dd日 form.
		String startDateStr = DateUtil.getFormatDate(DateUtil.stringToDate(
				busShift.getStartdate(), "yyyyMMdd"), "yyyy年MM月dd日");
		tvStartDate.setText(startDateStr);
		TextView tvBusNum = (TextView) findViewById(R.id.bus_num);
		tvBusNum.setText(busShift.getShift());
		TextView tvOnStation = (TextView) findViewById(R.id.start_station);
		tvOnStation.setText(busShift.getOnstation());
		TextView tvOffStation = (TextView) findViewById(R.id.destination_station);
		tvOffStation.setText(busShift.getOffstation());
		TextView tvStartTime = (TextView) findViewById(R.id.start_time);
		String startTime = busShift.getStarttime();
		String formattedStartTime = "";
		if (startTime != null) {
			// The first two characters become the hour, so "0830" shows as "08:30". A
			// one-character value such as "5" shows as "00:5", and null leaves the field empty.
			if (startTime.length() >= 2) {
				formattedStartTime = startTime.substring(0, 2) + ":"
						+ startTime.substring(2);
			} else {
				formattedStartTime = "00:" + startTime;
			}
		}
		tvStartTime.setText(formattedStartTime);

	}
	
	private void processTotalPrice(){
		// The price row is hidden when the selection is null or empty, and recomputed and shown
		// otherwise.
		if(selectedPassengerList == null || selectedPassengerList.isEmpty()){
			totalPriceRel.setVisibility(RelativeLayout.INVISIBLE);
		} else {
			notifyCountTotalprice();
			totalPriceRel.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// processCommonContent decides success or failure. A failure that needs login shows
		// nothing here; any other failure shows its message in an alert.
		HandleResult handleResult = super
				.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			if (super.isNeedLogin(responseContent)) {

			} else {
				showAlertDialog(handleResult.getMessage());
			}
		} else {
			// Only the submit response is handled. Its body must be a Map, which is converted to a
			// NewBusOrder and passed as the "busOrder" extra.
			if (NEW_SUBMIT_ORDER_REQUEST.equals(responseContent
					.getResponseCode())) {
				Object body = responseContent.getBody();
				if (body != null && body instanceof Map) {
					NewBusOrder busOrder = (NewBusOrder) BeansUtil.map2Bean(
							(Map) body, NewBusOrder.class);
					Intent intent = new Intent(this,
							NewBusSubmitOrderSuccess.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.putExtra("busOrder", busOrder);
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * 选择成功后返回已选乘客列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Each accepted result replaces the whole selection and builds a new adapter, with prices
		// set before it is attached. A cancelled result or another request code leaves the current
		// selection as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			selectedPassengerList = (List<NewBusPassenger>) intent
					.getSerializableExtra(Contants.BUS.passenger.name());
			newBusSelectedPassengerAdapter = new NewBusSelectedPassengerAdapter(
					selectedPassengerList, NewAddPassenger.this);
			newBusSelectedPassengerAdapter.setHalfPrice(halfPrice);
			newBusSelectedPassengerAdapter.setPrice(price);
			
			dataList.setAdapter(newBusSelectedPassengerAdapter);
			newBusSelectedPassengerAdapter.notifyDataSetChanged();
			this.processTotalPrice();
		}
	}

	public NewBusShift getBusShift() {
		return busShift;
	}

	public void notifyCountTotalprice() {
		// Sums the price over the non-null passengers: type "0" pays the shift's full price and
		// any other type its half price. For example, one full passenger at 20.00 and one other at
		// 10.00 gives "￥30.00". With an empty list the previous text stays. Double.parseDouble
		// throws NumberFormatException on a non-numeric price string.
		if (selectedPassengerList != null && selectedPassengerList.size() > 0) {
			double total = 0;
			for (NewBusPassenger busPassenger : selectedPassengerList) {
				if(busPassenger != null){
					String priceStr;
					if("0".equals(busPassenger.getPassengertype())){
						priceStr = busShift.getPrice();
					}else{
						priceStr = busShift.getHalfprice();
					}
					total += Double.parseDouble(priceStr);
				}
			}
			totalPriceTV.setText("￥" + String.format("%.2f", total));
		}
	}

	/**
	 * 乘客信息的数据结构 passengerid-passengertype-name-cardtype-cardnum-phonenumber-false@
	 * passengerid-passengertype-name-cardtype-cardnum-phonenumber-false
	 */
	private TicketPassengerInfo getTicketPassengerInfo() {
		// Joins one record per passenger with "@". Each record is seven fields joined by "-", and
		// the last is always "false". Two passengers of types 0 and 1 give
		// "id1-0-…-false@id2-1-…-false", with fullTicketCount 1, halfTicketCount 1 and totalPrice
		// = price + halfprice.
		TicketPassengerInfo info = null;
		if (selectedPassengerList != null && selectedPassengerList.size() > 0) {
			info = new TicketPassengerInfo();
			for (int i = 0; i < selectedPassengerList.size(); i++) {
				NewBusPassenger busPassenger = selectedPassengerList.get(i);
				if(i==0){
					info.passengerStr = busPassenger.getPassengerid() + "-"
							+ busPassenger.getPassengertype() + "-"
							+ busPassenger.getName() + "-"
							+ busPassenger.getCardtype() + "-"
							+ busPassenger.getCardnum() + "-"
							+ busPassenger.getPhonenumber() + "-"
							+ "false";
				}else{
					info.passengerStr = info.passengerStr + "@" 
							+ busPassenger.getPassengerid() + "-"
							+ busPassenger.getPassengertype() + "-"
							+ busPassenger.getName() + "-"
							+ busPassenger.getCardtype() + "-"
							+ busPassenger.getCardnum() + "-"
							+ busPassenger.getPhonenumber() + "-"
							+ "false";
				}
				// Same rule as the displayed total: only type "0" counts as a full ticket.
				if ("0".equals(busPassenger.getPassengertype())) {
					info.fullTicketCount++;
					info.totalPrice += Double.parseDouble(busShift.getPrice());
				} else {
					info.halfTicketCount++;
					info.totalPrice += Double.parseDouble(busShift
							.getHalfprice());
				}
			}
		}
		return info;
	}

	private void makeNewSubmitOrderRequest(TicketPassengerInfo info) {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// Sends the passenger string, both ticket counts, the computed total and the shift's own
		// fields, each under its BUS_KEY name.
		reqContent
				.appendBody(RequestBodyKey.BUS_KEY.passengerlist.name(),
						info.passengerStr);
		reqContent.appendBody(RequestBodyKey.BUS_KEY.startTime.name(),
				busShift.getStarttime());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.startDate.name(),
				busShift.getStartdate());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.halfTicketNum.name(),
				info.halfTicketCount + "");
		reqContent.appendBody(RequestBodyKey.BUS_KEY.fullTicketNum.name(),
				info.fullTicketCount + "");
		reqContent.appendBody(RequestBodyKey.BUS_KEY.offstationcode.name(),
				busShift.getOffstationcode());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.shift.name(),
				busShift.getShift());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.price.name(),
				String.format(Locale.US, "%.2f", info.totalPrice));
		reqContent.appendBody(RequestBodyKey.BUS_KEY.fullprice.name(),
				busShift.getPrice());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.halfprice.name(),
				busShift.getHalfprice());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.startStation.name(),
				busShift.getStartstation());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.terminalStation.name(),
				busShift.getTerminalstation());
		reqContent.setRequestTicket(true);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_NEW_SUBMIT_ORDER.getValue());
		// The request code lets reportBackContent pick out this response.
		httpRequestEntity.setRequestCode(NEW_SUBMIT_ORDER_REQUEST);
		// The activity is both the context and the reporter, so the result comes back through
		// reportBackContent. The task is kept in the field so the dialog can cancel it.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * Collects the joined passenger string, the ticket counts and the total price for a single
	 * submit. It is built afresh on each submit click.
	 */
	private static final class TicketPassengerInfo {
		String passengerStr = null;
		int halfTicketCount = 0;
		int fullTicketCount = 0;
		double totalPrice = 0;
	}

     @Override
     protected View getBindMenuView() {
	// Returns the user_photo view looked up in onCreate, which is null before that lookup runs.
	return userphoto;
     }

     @Override
     protected View getContentViewGroup() {
	// Inflates a new new_bus_add_passager layout with no parent on each call.
	return getLayoutInflater().inflate(R.layout.new_bus_add_passager, null);
     }
}
