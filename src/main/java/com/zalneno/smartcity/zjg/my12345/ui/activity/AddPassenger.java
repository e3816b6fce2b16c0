/*
 * Shows the bus shift passed in the intent extra "busShift", lets a logged-in user pick passengers
 * from a popup list loaded from the server, and submits a ticket order for them. The add button
 * calls makeBusPassengersRequest. Each request runs on an HttpAsyncTask and comes back to
 * reportBackContent, which branches on the request code string. The selection is kept in two lists
 * that must stay in step: passenger ids and BusPassenger objects. The popup click handler toggles
 * both, and each refetch matches the ids again against the new passengers. The submit button
 * checks the selection, sends the new-order request, and opens BusSubmitOrderSuccess with the
 * parsed BusOrder; adding or editing a passenger returns with request code 100 and triggers a
 * refetch while the popup is open.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.adapter.BusPassengerAdapter;
import com.zalneno.smartcity.zjg.my12345.bus.adapter.BusPassengerTicketAdapter;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusOrder;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusPassenger;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusShift;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.common.contants.ResponseBodyKey;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.bus.BusSubmitOrderSuccess;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddPassenger extends AbstractSlideMenuActivity implements IContentReportor {
	
	/**
	 * Each HttpRequestEntity is tagged with one of these codes, and the response carries it back
	 * as getResponseCode(), so reportBackContent can tell which call it is answering.
	 */
	private static final String NEW_SUBMIT_ORDER_REQUEST = "NEW_SUBMIT_ORDER_REQUEST";
	private static final String PASSENGER_LIST_REQUEST = "PASSENGER_LIST_REQUEST";
	private static final String SUBMIT_ORDER_REQUEST = "SUBMIT_ORDER_REQUEST";
	
	private ImageView userphoto;
	private RelativeLayout submit_order_button_rel;
	
	/**
	 * Summary of the current selection built by getTicketPassengerInfo: the encoded passenger
	 * string, the ticket counts by kind, and the total summed from the busShift prices.
	 */
	private static final class TicketPassengerInfo {
		String passengerStr = null;
		int halfTicketCount = 0;
		int fullTicketCount = 0;
		double totalPrice =0d;
	}

	/**
	 * Created once in initPassengerPopupWindow; it holds dataList and the edit and add-new
	 * buttons.
	 */
	private PopupWindow popup = null;

	private ImageButton addPassengerButton = null;

	private ImageButton edit_passenger;
	/**
	 * dataList sits inside the popup and lists every fetched passenger; passengerList sits on the
	 * main layout and lists only the selected ones.
	 */
	private ListView dataList = null;
	private ListView passengerList = null;
	

	/**
	 * Holds the most recent request; each make*Request replaces it, and the cancel buttons on the
	 * progress dialogs destroy it and set it to null.
	 */
	private HttpAsyncTask httpAsyncTask = null;

	private BusPassengerAdapter busPassengerAdapter;
	private BusPassengerTicketAdapter busPassengerTicketAdapter;

	/**
	 * Filled only from the last passenger-list response and cleared before each refill; its
	 * positions match the dataList rows, which the item click handler relies on.
	 */
	private List<BusPassenger> busPassengerList = new ArrayList<BusPassenger>();

	/**
	 * Ids of the selected passengers; these survive a refetch because processSelectedPassengers
	 * matches them by id against the new objects.
	 */
	private List<String> selectedPassengerPassengerIdList = new ArrayList<String>();

	// 班次信息
	private BusShift busShift = null;

	// 提交订单
	private Button submitOrder = null;
	// 总价格
	private TextView totalPriceTV = null;

	/**
	 * processSelectedPassengers sets this to null when the fetched list is empty, so readers here
	 * check for null before using it.
	 */
	private List<BusPassenger> selectedBusPassengers = new ArrayList<BusPassenger>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.user_photo);
		submit_order_button_rel = (RelativeLayout) findViewById(R.id.submit_order_button_rel);
		this.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
		});
		
		// 获得意图
		Intent intent = getIntent();
		
		// Everything below reads busShift, so the activity finishes without setting up any views
		// when the intent or the shift is missing; initPassengerPopupWindow has to run before the
		// add button can fire, because reportBackContent uses dataList, popup and edit_passenger.
		if (intent == null) {
			this.finish();
		} else {
			// 传递过来的班次信息
			busShift = (BusShift) intent.getSerializableExtra("busShift");
			if (busShift == null) {
				this.finish();
			} else {
				// 初始化控件
				initView(busShift);
				// 首先初始化弹出窗口
				initPassengerPopupWindow();
				// 获取新增乘车人按钮
				addPassengerButton = (ImageButton) findViewById(R.id.add_new_passenger_button);
				// 添加点击事件
				addPassengerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 用户没有登录，要求用户先进行登录
						if (!UserSession.getInstance().isLogin()) {
							// Confirming opens LoginActivity; after logging in, the user has to
							// press the add button again to load passengers.
							showAlertDialog("您尚未登录，请先登录",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											Intent intent = new Intent(
													AddPassenger.this,
													LoginActivity.class);
											startActivity(intent);
										}
									}, null);
						} else {
							// 用户已经登录，获取乘车人列表
							showProgressDialog("正在获取联系人，请稍后。");
							// The answer arrives in reportBackContent under
							// PASSENGER_LIST_REQUEST, which fills the list and opens the popup the
							// first time.
							makeBusPassengersRequest();
						}
					}
				});
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * @brief 弹出乘车人选择菜单
	 * 
	 */
	private void showPassengerPopupWindow() {
		// 获取窗口属性
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置透明度
		lp.alpha = 0.5f;
		// 应用窗口属性
		getWindow().setAttributes(lp);
		// 设置为点击屏幕任意位置可关闭
		popup.setOutsideTouchable(true);
		// 首先将弹出窗口获得焦点
		popup.setFocusable(true);
		// 显示
		popup.showAsDropDown(addPassengerButton);

	}
	
	@Override
	public void showProgressDialog(String message , String buttonName ,DialogInterface.OnClickListener onClickListener ){
		super.showProgressDialog(message, buttonName , onClickListener);
	}
	
	/**
	 * reportBackContent uses this one-argument form; it passes null as the second argument of the
	 * base dialog.
	 */
	@Override
	public void showAlertDialog(String message ){
		super.showAlertDialog(message , null ) ;
	}
	

	/**
	 * 
	 * 初始化界面
	 * 
	 * @param busShift
	 *            班次信息
	 */
	private void initView(BusShift busShift) {
		// 初始化始发日期
		TextView tvStartDate = (TextView) findViewById(R.id.start_date);
		// 转换求始发日期显示格式
		String startDateStr = DateUtil.getFormatDate(DateUtil.stringToDate(
				busShift.getStartdate(), "yyyyMMdd"), "yyyy年MM月dd日");
		// The shift date is parsed with the pattern yyyyMMdd and shown as yyyy年MM月dd日.
		tvStartDate.setText(startDateStr);
		// 初始化班次号
		TextView tvBusNum = (TextView) findViewById(R.id.bus_num);
		tvBusNum.setText(busShift.getShift());
		// 初始化上车点
		TextView tvOnStation = (TextView) findViewById(R.id.start_station);
		tvOnStation.setText(busShift.getOnstation());
		// 初始化下车点
		TextView tvOffStation = (TextView) findViewById(R.id.destination_station);
		tvOffStation.setText(busShift.getOffstation());

		TextView tvStartTime = (TextView) findViewById(R.id.start_time);
		// 初始化始发时间
		String startTime = busShift.getStarttime();
		String formattedStartTime = "";
		if (startTime != null) {
			// With two or more characters, a colon goes after the first two, so "0830" becomes
			// "08:30"; a single character such as "5" becomes "00:5"; a null time leaves the text
			// empty.
			if (startTime.length() >= 2) {
				formattedStartTime = startTime.substring(0, 2) + ":"
						+ startTime.substring(2);
			} else {
				formattedStartTime = "00:" + startTime;
			}
		}
		tvStartTime.setText(formattedStartTime);
		submitOrder = (Button) findViewById(R.id.submit_order_button);
		submitOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				TicketPassengerInfo info = getTicketPassengerInfo();
				// The result is null only when no passenger is selected.
				if(info == null){
					Toast.makeText(AddPassenger.this, "请选择乘车人", Toast.LENGTH_SHORT).show();
				}else if(info.halfTicketCount>=1&&info.fullTicketCount==0){
					Toast.makeText(AddPassenger.this, "儿童票需要成人携带，请购买成人票", Toast.LENGTH_SHORT).show();
				}else{
					// The submission below reuses the info that was just checked. Cancelling
					// destroys the running task and drops the reference, so a later request starts
					// from a fresh task.
					showProgressDialog("正在提交订单，请稍后。", "取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dismissProgressDialog();
									if (httpAsyncTask != null) {
										httpAsyncTask.distroy(true);
										httpAsyncTask = null;
									}
								}
							});
					// 发起生成订单，
					
					makeNewSubmitOrderRequest(info);
				}
				

			}
		});
		totalPriceTV = (TextView) findViewById(R.id.total_price);
		
		

	}

	/**
	 * 
	 * 根据passengerId在乘车人集合中查找乘车人
	 * 
	 * @param passengerId
	 *            乘车人Id
	 * @return BusPassenger 找到的乘车人,如果找不到则返回null
	 */
	private BusPassenger getSelectedPassengerByPassengerid(String passengerId) {
		// A linear scan that returns the first passenger whose id equals passengerId, or null when
		// the list is empty or nothing matches.
		BusPassenger found = null;
		if (busPassengerList != null && !busPassengerList.isEmpty()) {
			BusPassenger candidate = null;
			for (int i = 0; i < busPassengerList.size(); i++) {
				candidate = busPassengerList.get(i);
				if (candidate.getPassengerid().equals(passengerId)) {
					found = candidate;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * 
	 * 处理已选中的乘车人的集合
	 * 
	 */
	private void processSelectedPassengers() {
		// Rebuilds the selected objects from the id list, using the freshly fetched
		// busPassengerList, so the ticket list shows the new instances in id-list order. Ids with
		// no match are left out of the objects but stay in the id list: for ids [a,b,c] and a
		// fetched list holding a and c, the result is [a,c]. An empty fetch leaves
		// selectedBusPassengers null and clears the ids.
		if (selectedBusPassengers != null) {
			selectedBusPassengers.clear();
			selectedBusPassengers = null;
		}
		if (busPassengerList != null && !busPassengerList.isEmpty()) {
			selectedBusPassengers = new ArrayList<BusPassenger>();
			if (selectedPassengerPassengerIdList != null
					&& !selectedPassengerPassengerIdList.isEmpty()) {
				for (int i = 0; i < selectedPassengerPassengerIdList.size(); i++) {
					BusPassenger selectedPassenger = getSelectedPassengerByPassengerid(selectedPassengerPassengerIdList
							.get(i));
					if (selectedPassenger != null) {
						selectedBusPassengers.add(selectedPassenger);
					}
				}
			}
		} else {
			if (selectedPassengerPassengerIdList != null) {
				selectedPassengerPassengerIdList.clear();
			}
		}
	}

	/**
	 * 
	 * 判断乘车人是否为已选中的乘车人
	 * 
	 * @param passengerId
	 *            待判断的乘车人ID
	 * @return boolean 返回true 表示乘车人已选中, 否则为未选中
	 */
	private boolean isSelectedPassengerByPassengerid(String passengerId) {
		// Compares the id against every selected id; a null or empty id list gives false.
		boolean isSelected = false;
		if (selectedPassengerPassengerIdList != null
				&& !selectedPassengerPassengerIdList.isEmpty()) {
			for(String id : selectedPassengerPassengerIdList){
				if(id.equals(passengerId)){
					isSelected = true;
					break;
				}
			}
		}
		return isSelected;
	}

	/**
	 * 
	 * 处理乘车人在ListVIew中的选中状态
	 * 
	 * @param adapter
	 *            List适配器对象
	 */
	private void processSelectedIndexPassengers4Adapter(
			BusPassengerAdapter adapter) {
		// Marks the adapter rows whose passenger is selected, so that reopening the popup shows
		// the current choice; reportBackContent calls it before the adapter is attached to
		// dataList.
		if (busPassengerList != null && !busPassengerList.isEmpty()) {
			for (int i = 0; i < busPassengerList.size(); i++) {
				if (isSelectedPassengerByPassengerid(busPassengerList.get(i)
						.getPassengerid())) {
					adapter.addSelectedIndex(i);
				}
			}
		}
	}

	/**
	 * 
	 * 处理随行人员选择后导致的下单界面改变
	 * 
	 */
	private void processTotalPrice() {
		// The submit bar appears with a fresh total only while at least one passenger is selected.
		// INVISIBLE keeps its layout space, and the old total text is not cleared.
		if (selectedBusPassengers != null && !selectedBusPassengers.isEmpty()) {
			notifyCountTotalprice();
			submit_order_button_rel.setVisibility(View.VISIBLE);
		} else {
			submit_order_button_rel.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 
	 * 初始化PopupWindow菜单
	 * 
	 */
	private void initPassengerPopupWindow() {		
		// 获取弹出窗口布局View
		View root = this.getLayoutInflater().inflate(R.layout.add_passenger_popup,
				null);
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		
		// 获得成功添加的乘车人集合
		passengerList = (ListView) findViewById(R.id.passenger_list_main);
		// 初始化获取乘车人ListView
		dataList = (ListView) root.findViewById(R.id.passenger_list);

		// 为获取乘车人ListView加入事件
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds the mode: in select state a tap toggles the passenger, and in
				// edit state it opens EditPassenger for that row.
				Adapter adapter = parent.getAdapter();
				if (adapter instanceof BusPassengerAdapter) {
					busPassengerAdapter = (BusPassengerAdapter) adapter;
					if (busPassengerAdapter.isSelectState()) {
						// position is used directly as an index into busPassengerList, which holds
						// because the adapter was built from that list.
						busPassengerAdapter.togleSelectedIndex(position);
						busPassengerAdapter.notifyDataSetChanged();
						// 已添加则删除已添加数据
						if (selectedPassengerPassengerIdList
								.contains(busPassengerList.get(position)
										.getPassengerid())) {
							selectedPassengerPassengerIdList
									.remove(busPassengerList.get(position)
											.getPassengerid());
							selectedBusPassengers
									.remove(busPassengerList.get(position));
						} else {
							// 否则加入已添加的乘车人列表
							selectedPassengerPassengerIdList
									.add(busPassengerList.get(position)
											.getPassengerid());
							selectedBusPassengers.add(busPassengerList
									.get(position));
						}
						// 重新设置乘车人适配器
						busPassengerTicketAdapter = new BusPassengerTicketAdapter(
								selectedBusPassengers, AddPassenger.this);
						passengerList.setAdapter(busPassengerTicketAdapter);

						// 关闭popup菜单
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}

						// 处理选择集合后处理其他状态的变化
						processTotalPrice();
					} else if (busPassengerAdapter.isEditaState()) {
						// 编辑状态
						Object passengerObject = parent.getItemAtPosition(position);
						if (passengerObject instanceof BusPassenger) {
							BusPassenger busPassenger = (BusPassenger) passengerObject;
							// 启动修改乘车人Actvity
							Intent intent = new Intent(AddPassenger.this,
									EditPassenger.class);
							intent.putExtra("busPassenger", busPassenger);
							// Editing and adding both use request code 100, so onActivityResult
							// treats them the same way.
							startActivityForResult(intent, 100);
						}
					}
				}
			}
		});
		
		Button add_new_passenger =(Button) root.findViewById(R.id.add_new_passenger);
		edit_passenger = (ImageButton) root.findViewById(R.id.edit_passenger);
		

		// Switches the adapter between select and edit state, with the icon showing which one is
		// active. onActivityResult puts the icon back to the plain image before it refetches,
		// because the refetch attaches a new adapter.
		edit_passenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(dataList!=null){
					ListAdapter adapter = dataList.getAdapter();
					if(adapter  instanceof BusPassengerAdapter){
						BusPassengerAdapter busPassengerAdapter = (BusPassengerAdapter) adapter;
						if( busPassengerAdapter != null ){
								if(busPassengerAdapter.isSelectState()){
									edit_passenger.setImageResource(R.drawable.edit_passenger_press);
									busPassengerAdapter.enableEditaState();
									busPassengerAdapter.notifyDataSetChanged();
								}else if(busPassengerAdapter.isEditaState()){
									edit_passenger.setImageResource(R.drawable.edit_passenger);
									busPassengerAdapter.enableSelectState();
									busPassengerAdapter.notifyDataSetChanged();
								}
						}
					}
				}
			}
		});
		
		add_new_passenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 添加乘车人，打开新增乘车人Activity
				Intent intent = new Intent(AddPassenger.this,
						AddNewPassenger.class);
				startActivityForResult(intent, 100);
			}
		});

		// A full-screen focusable popup. The transparent PaintDrawable gives it a background,
		// which PopupWindow uses to close on outside touches on older Android versions.
		popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

		// 弹出框关闭事件
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popup != null) {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					popup.dismiss();

				}
			}
		});

	}

	/**
	 * Each call replaces httpAsyncTask; the activity is passed as the IContentReportor, so the
	 * result comes back to reportBackContent.
	 */
	private void makeBusPassengersRequest() {
		// 请求报文内容模板
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// 获取全部乘车人
		reqContent.appendBody(RequestBodyKey.BUS_KEY.curpage.name(), "-1");
		reqContent.appendBody(RequestBodyKey.BUS_KEY.name.name(), "");
		reqContent.setRequestTicket(true);
		// 生成请求实体
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_GET_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(PASSENGER_LIST_REQUEST);
		httpAsyncTask = new HttpAsyncTask(AddPassenger.this,
				AddPassenger.this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Every response goes through the base class first. On failure nothing below runs, so the
		// passenger list and the selection stay as they were.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {// 没有经过特殊处理
			if (!super.isNeedLogin(responseContent)) // 如果是登录的问题立马跳登录
				showAlertDialog(handleResult.getMessage());
			return;
		} else if (PASSENGER_LIST_REQUEST.equals(responseContent
				.getResponseCode())) {// 取得乘车人列表
			// The order list's remove button drops passengers from selectedBusPassengers only,
			// so the selected ids are taken from it before they are matched again.
			if (selectedBusPassengers != null) {
				// The ids are rebuilt in the order of selectedBusPassengers; if that list is null,
				// the id list is left unchanged.
				selectedPassengerPassengerIdList.clear();
				for (BusPassenger selected : selectedBusPassengers) {
					selectedPassengerPassengerIdList.add(selected.getPassengerid());
				}
			}
			// The list is cleared before the body is checked, so a response without a passenger
			// list leaves it empty and skips the adapter, selection and popup updates below.
			this.busPassengerList.clear();
			Object passengerObject = responseContent
					.getInMapBody(ResponseBodyKey.BUS_KEY.passengerList.name());
			if (passengerObject != null && passengerObject instanceof List) {
				List<Map<String, String>> busPassengers = (List<Map<String, String>>) passengerObject;
				for (Object obj : busPassengers) {
					// Entries that are not maps, or that map2Bean turns into null, are skipped.
					if (obj instanceof Map) {// 一个一个转换为实体类
						Map<String, String> map = (Map<String, String>) obj;
						BusPassenger busPassenger = (BusPassenger) BeansUtil
								.map2Bean(map, BusPassenger.class);
						if (busPassenger != null) {
							this.busPassengerList.add(busPassenger);
						}
					}
				}
				if (busPassengerList.isEmpty()) {
					// The edit toggle is hidden when there is no passenger to edit.
					edit_passenger.setVisibility(View.GONE);
				} else {
					edit_passenger.setVisibility(View.VISIBLE);
				}
				BusPassengerAdapter adapter = new BusPassengerAdapter(
						busPassengerList, AddPassenger.this);
				// 将已选的乘车人列表指示给乘车人列表
				processSelectedIndexPassengers4Adapter(adapter);
				// The adapter is attached only after its selected rows have been marked.
				dataList.setAdapter(adapter);

				// 处理乘车人筛选后处理已选乘车人集合
				processSelectedPassengers();
				// The ticket list is rebuilt from the selection just matched again, and the total
				// and submit bar follow it.
				busPassengerTicketAdapter = new BusPassengerTicketAdapter(
						selectedBusPassengers, AddPassenger.this);
				passengerList.setAdapter(busPassengerTicketAdapter);
				// 处理乘车人筛选后的其他状态
				processTotalPrice();

				// If the popup is already open, as after an add or edit, the new adapter is
				// invalidated instead of reopening the popup; the first fetch opens it.
				if (popup != null && popup.isShowing()) {
					adapter.notifyDataSetInvalidated();
				} else {
					// 弹出乘车人选择菜单
					this.showPassengerPopupWindow();
				}
			}
		} else if (SUBMIT_ORDER_REQUEST.equals(responseContent
				.getResponseCode())) {
			// 提交订单
			Object body = responseContent.getBody();
			// Both order branches do the same thing: a map body becomes a BusOrder for the success
			// screen, and any other body does nothing.
			if (body != null && body instanceof Map) {
				Map<String, String> order = (Map<String, String>) body;

				BusOrder busOrder = (BusOrder) BeansUtil.map2Bean(order,
						BusOrder.class);
				Intent intent = new Intent(this, BusSubmitOrderSuccess.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				intent.putExtra("busOrder", busOrder);
				startActivity(intent);
			}

		}else if(NEW_SUBMIT_ORDER_REQUEST.equals(responseContent
				.getResponseCode())){
			// 提交订单
						Object body = responseContent.getBody();
						if (body != null && body instanceof Map) {
							Map<String, String> order = (Map<String, String>) body;

							BusOrder busOrder = (BusOrder) BeansUtil.map2Bean(order,
									BusOrder.class);
							Intent intent = new Intent(this, BusSubmitOrderSuccess.class);

							intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

							intent.putExtra("busOrder", busOrder);
							startActivity(intent);
						}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only when the child returned RESULT_OK and the popup is still showing;
		// otherwise the result is ignored.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// 刷新一次乘车人列表
			if (popup != null && popup.isShowing()) {
				showProgressDialog("正在刷新联系人，请稍后。", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								dismissProgressDialog();
								if (httpAsyncTask != null) {
									httpAsyncTask.distroy(true);
									httpAsyncTask = null;
								}
							}
						});
				edit_passenger.setImageResource(R.drawable.edit_passenger);
				makeBusPassengersRequest();
			}

		}
	}

	public BusShift getBusShift() {
		return busShift;
	}

	public void notifyCountTotalprice() {
		// A passengertype of "0" pays the full price, and any other value pays the half price.
		// With price "30" and halfprice "15", types 0, 1 and 0 give 75.0, shown as "￥75.00". An
		// empty selection leaves the text unchanged. The format uses the default locale, and a
		// price that Double.parseDouble cannot read throws.
		if (selectedBusPassengers != null && selectedBusPassengers.size() > 0) {
			double total = 0d;
			for (BusPassenger busPassenger : selectedBusPassengers) {
				if (busPassenger != null) {
					String priceStr = "";
					if ("0".equals(busPassenger.getPassengertype())) {
						priceStr = busShift.getPrice();
					} else {
						priceStr = busShift.getHalfprice();
					}
					total += Double.parseDouble(priceStr);
				}
			}

			totalPriceTV.setText("￥" + String.format("%.2f", total));
		}
	}

	private TicketPassengerInfo getTicketPassengerInfo() {
		TicketPassengerInfo info = null;
		// Each passenger is encoded as id-type-name-cardtype-cardnum-phone-false, and passengers
		// are joined with "@". With price "30" and halfprice "15", a type 0 and a type 1 passenger
		// give fullTicketCount 1, halfTicketCount 1 and totalPrice 45.0. The method returns null
		// when nothing is selected.
		if (selectedBusPassengers != null && selectedBusPassengers.size() > 0) {
			info = new TicketPassengerInfo();

			for (int i = 0; i < selectedBusPassengers.size(); i++) {
				BusPassenger busPassenger = selectedBusPassengers.get(i);
				if (i == 0) {
					info.passengerStr = busPassenger.getPassengerid() + "-"
							+ busPassenger.getPassengertype() + "-"
							+ busPassenger.getName() + "-"
							+ busPassenger.getCardtype() + "-"
							+ busPassenger.getCardnum() + "-"
							+ busPassenger.getPhonenumber() + "-false";

				} else {
					info.passengerStr += "@" + busPassenger.getPassengerid()
							+ "-" + busPassenger.getPassengertype() + "-"
							+ busPassenger.getName() + "-"
							+ busPassenger.getCardtype() + "-"
							+ busPassenger.getCardnum() + "-"
							+ busPassenger.getPhonenumber() + "-false";
				}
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

	/**
	 * Puts the order fields in a nested "map" body entry and sends BUS_SUBMIT_ORDER. It reads
	 * info.passengerStr, so at least one passenger must be selected, and it needs the logged-in
	 * session's auth and basic user data.
	 */
	private void makeSubmitOrderRequest() {
		// 提交订单
		// 请求报文内容模板
		RequestContentTemplate reqContent = new RequestContentTemplate();

		TicketPassengerInfo info = getTicketPassengerInfo();
		Map<String, String> ticketMap = new HashMap<String, String>();
        
		ticketMap.put(RequestBodyKey.BUS_KEY.passengerinfo.name(), info.passengerStr);

		ticketMap.put(RequestBodyKey.BUS_KEY.startTime.name(),
				busShift.getStarttime());
		ticketMap.put(RequestBodyKey.BUS_KEY.startDate.name(),
				busShift.getStartdate());
		ticketMap.put(RequestBodyKey.BUS_KEY.bookingmobile.name(), UserSession
				.getInstance().getUserAuth().getMobilenum());
		ticketMap.put(RequestBodyKey.BUS_KEY.bookingname.name(), UserSession
				.getInstance().getUserName());
		ticketMap.put(RequestBodyKey.BUS_KEY.halfTicketNum.name(), info.halfTicketCount
				+ "");
		ticketMap.put(RequestBodyKey.BUS_KEY.fullTicketNum.name(), info.fullTicketCount
				+ "");
		ticketMap.put(RequestBodyKey.BUS_KEY.isbuyinsurance.name(), "0");

		ticketMap.put(RequestBodyKey.BUS_KEY.userid.name(), UserSession
				.getInstance().getUserBasic().getUserid());
		ticketMap.put(RequestBodyKey.BUS_KEY.offstationcode.name(),
				busShift.getOffstationcode());
		ticketMap.put(RequestBodyKey.BUS_KEY.shift.name(), busShift.getShift());

		reqContent.appendBody("map", ticketMap);
		reqContent.setRequestTicket(true);
		// 生成请求实体
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_SUBMIT_ORDER.getValue());
		httpRequestEntity.setRequestCode(SUBMIT_ORDER_REQUEST);
		httpAsyncTask = new HttpAsyncTask(AddPassenger.this,
				AddPassenger.this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	/**
	 * Sends the order as flat body fields for BUS_NEW_SUBMIT_ORDER. The caller passes info only
	 * after the null check and the half-ticket check.
	 */
	private void makeNewSubmitOrderRequest(TicketPassengerInfo info) {
		// 提交订单
		// 请求报文内容模板
		RequestContentTemplate reqContent = new RequestContentTemplate();

		reqContent.appendBody(RequestBodyKey.BUS_KEY.passengerlist.name(), info.passengerStr);

		reqContent.appendBody(RequestBodyKey.BUS_KEY.startTime.name(),
				busShift.getStarttime());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.startDate.name(),
				busShift.getStartdate());
		
		reqContent.appendBody(RequestBodyKey.BUS_KEY.halfTicketNum.name(), info.halfTicketCount
				+ "");
		reqContent.appendBody(RequestBodyKey.BUS_KEY.fullTicketNum.name(), info.fullTicketCount
				+ "");
		
		reqContent.appendBody(RequestBodyKey.BUS_KEY.offstationcode.name(),
				busShift.getOffstationcode());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.shift.name(), busShift.getShift());

		// Locale.US keeps the decimal point as "." whatever the device locale is, so a total of
		// 45.0 is sent as "45.00".
		reqContent.appendBody(RequestBodyKey.BUS_KEY.price.name(), String.format(Locale.US, "%.2f", info.totalPrice));
		reqContent.appendBody(RequestBodyKey.BUS_KEY.fullprice.name(), busShift.getPrice());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.halfprice.name(), busShift.getHalfprice());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.startStation.name(), busShift.getStartstation());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.terminalStation.name(), busShift.getTerminalstation());
 

		reqContent.setRequestTicket(true);
		// 生成请求实体
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_NEW_SUBMIT_ORDER.getValue());
		httpRequestEntity.setRequestCode(NEW_SUBMIT_ORDER_REQUEST);
		httpAsyncTask = new HttpAsyncTask(AddPassenger.this,
				AddPassenger.this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}

	@Override
	protected View getContentViewGroup() {
		// onCreate looks up views in this layout, such as user_photo and the submit bar, only
		// after super.onCreate has returned.
		return this.getLayoutInflater().inflate(R.layout.add_passenger, null);
		
	}
}
