/*
 * Shows the signed-in user's orders of five kinds (bus tickets, hospital appointments, homemaking
 * services, posted help requests and taxi calls), each in its own list view, with only the list
 * for the current orderType visible. onCreate reads the starting type from the intent extras,
 * builds the type-picker popup and loads that type; picking another row in the popup swaps the
 * visible list, clears the old rows and sends a fresh request. Every request is an HttpAsyncTask
 * tagged with a request code, and every reply comes back through reportBackContent, which branches
 * on that code to fill adapters, move paging forward, or open the payment, detail or taxi screens.
 * Page indexes and refresh times for the two pull-to-refresh lists live in fields shared by the
 * request builders and the reply branches.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Reservation;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusOrder;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.homemarking.adapter.HomemarkingOrderNoEvaluationListAdapter.EvaluationSubmitOrderCallback;
import com.zalneno.smartcity.zjg.my12345.homemarking.po.HomemakingOrder;
import com.zalneno.smartcity.zjg.my12345.homemarking.po.HomemarkingEvaluation;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.microcosmic.adapter.MicrocosmicListAdapter;
import com.zalneno.smartcity.zjg.my12345.microcosmic.drag.MicrocosmicListView;
import com.zalneno.smartcity.zjg.my12345.microcosmic.drag.MicrocosmicListView.IXListViewListener;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.MicroSlightPageInfo;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Microcosmic;
import com.zalneno.smartcity.zjg.my12345.personalcenter.adapter.MyOrdersListViewAdapter;
import com.zalneno.smartcity.zjg.my12345.personalcenter.info.MyAllOrders;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.adapter.CallCarHistoryInfoAdapter;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.entiry.TaxiOrder;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util.BaiduMapUtils;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util.CallCarConstant;
import com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic.MicrocosmicDetailActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptMainActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_COMMAND;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_REQ_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_RESP_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the IContentReportor for every HttpAsyncTask it starts, so all network replies arrive in
 * reportBackContent. It also acts as the EvaluationSubmitOrderCallback, so a homemaking evaluation
 * entered in a list row is submitted from here.
 */
public class MyOrdersActivity extends BaseActivity implements IContentReportor,EvaluationSubmitOrderCallback {
	
	/**
	 * The five list views share one area of the screen. initData and each popup row handler set
	 * exactly one of them to VISIBLE and the other four to GONE.
	 */
	private ListView myTicketOrdersListView;
	private ListView myAppOrdersListView;
	private ListView myCallcarOrdersListView;
	/**
	 * The homemaking and help-request lists are MicrocosmicListView rather than plain ListView,
	 * because only those two support pull-down refresh and pull-up load-more, wired in
	 * initEventData.
	 */
	private MicrocosmicListView myHouseOrdersListView;
	private MicrocosmicListView myMicroOrdersListView;
	private MicrocosmicListAdapter myMicroOrdersListViewAdapter;
	/**
	 * The ticket and appointment adapters are created in initData and the homemaking adapter in
	 * initEventData. Reply branches append rows to them, so a handler must clear an adapter before
	 * it requests the same kind again.
	 */
	private MyOrdersListViewAdapter myTicketOrdersListViewAdapter;
	private MyOrdersListViewAdapter myAppOrdersListViewAdapter;
	private MyOrdersListViewAdapter myHouseOrdersListViewAdapter;
	/**
	 * Rebuilt on every taxi history reply around mTaxiOrdersList, rather than created once and
	 * refilled.
	 */
	private CallCarHistoryInfoAdapter callCarHistoryInfoAdapter;
	/**
	 * The taxi order the user last tapped. The SINGLE_ORDER_BY_ID_REQUEST branch overwrites its
	 * coordinates with converted ones before passing it on to the taxi screen.
	 */
	private TaxiOrder mClickOrder;
	/**
	 * Collects orders across taxi history replies; the reply branch only ever adds to it. It is
	 * cleared only when the taxi row is picked in the popup. The item click handler indexes it by
	 * list position, so its order must match the adapter's rows.
	 */
	private List<TaxiOrder> mTaxiOrdersList = new ArrayList<TaxiOrder>();

	/**
	 * my_orders_type_text is the title in the activity layout and myOrderTypeText is the title
	 * inside the popup. Every branch sets both to the same label.
	 */
	private TextView my_orders_type_text;
	private TextView myOrderTypeText;
	/**
	 * Built once in onCreate, then reused for every tap on the type selector.
	 */
	private PopupWindow popup = null;

	private ImageView bus_ticket_orders_icon;
	private TextView bus_ticket_orders_text;

	private ImageView app_orders_icon;
	private TextView app_orders_text;

	private ImageView homemaking_orders_icon;
	private TextView homemaking_orders_text;

	private ImageView micro_orders_icon;
	private TextView micro_orders_text;
	
	private ImageView callcar_orders_icon;
	private TextView callcar_orders_text;
	
	private PauseOnScrollListener listener;

	/**
	 * Holds only the most recent task, since each make*Request method replaces it. Replies are
	 * matched by their response code, not through this field.
	 */
	private HttpAsyncTask httpAsyncTask;

	/**
	 * The raw lists from the latest reply of each kind, kept only until they are turned into
	 * MyAllOrders rows.
	 */
	private List busTicketList;
	private List apptTicketList;
	private List houseTicketList;

	/**
	 * Request codes. Each one is set on an HttpRequestEntity and compared with
	 * responseContent.getResponseCode() in reportBackContent, so every code must be distinct from
	 * all the others.
	 */
	private String REQUEST_TICKET = "REQUEST_TICKET";
	private String REQUEST_PASSENGER = "REQUEST_PASSENGER";
	private String REQUEST_ORDER_TN = "REQUEST_ORDER_TN";
	private String REQUEST_RESERVATION = "REQUEST_RESERVATION";
	private String REQUEST_HOMEMAKING_REFRESH = "REQUEST_HOMEMAKING_REFRESH";
	private String REQUEST_HOMEMAKING_MORE = "REQUEST_HOMEMAKING_MORE";
	private String REQUEST_DOCTOR = "REQUEST_DOCTOR";
	private String REQUEST_CANCEL = "REQUEST_CANCEL";
	/**
	 * Formats the "last refreshed" text shown in the pull-to-refresh headers, for example a
	 * refresh at 09:05 shows the date followed by two spaces and "09:05".
	 */
	private SimpleDateFormat refreshTimeFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

	/**
	 * Public like EVALUATION_SUBMIT_ORDER and the MY_RELEASE codes. It is compared with the
	 * response code in the same way as the private ones.
	 */
	public static final String CALLCAR_HISTORY_ORDER_REQUEST = "CALLCAR_HISTORY_ORDER_REQUEST";
	private static final String SINGLE_ORDER_BY_ID_REQUEST = "SINGLE_ORDER_BY_ID_REQUEST";

	/**
	 * Chosen list: 0 tickets, 1 appointments, 2 homemaking, 3 help requests, 4 taxi. It comes from
	 * the ORDER_TYPE extra or a popup tap. It also decides the empty-list toast and is passed as
	 * text to the payment screen.
	 */
	private int orderType = 0;
	/**
	 * Set from the NewApptResult_ORDER_TYPE extra. A value of 1 makes returnHandle bring
	 * NewApptMainActivity back to the front before this screen finishes.
	 */
	private int newApptResultOrderType = 0;
	/**
	 * Static, so one value is shared by every instance of this activity. It is written from the
	 * TotalPageCount of each homemaking reply that has rows.
	 */
	private static int pagecount;
	/**
	 * Page size sent with both paged requests: the homemaking list and the help-request list.
	 */
	private static int PAGE_COUNT = 10;
	/**
	 * Number of homemaking pages already loaded; each request asks for housemakingOrderIndex + 1.
	 * Requests never change it except through the refresh reset to 0. Each reply that does not
	 * fail adds 1, and a failed reply takes the 1 back off.
	 */
	private int housemakingOrderIndex = 0;
	private Date houseMakingUpdateDate = null;
	/**
	 * Set true by a refresh reply and false by a load-more reply. The load-more branches check it
	 * to choose between the "no orders" toast and the "no more orders" message.
	 */
	private boolean firstLoad = false;

	/**
	 * Request code that onActivityResult answers by relabelling the matching homemaking row.
	 */
	private static final int REQUEST_CONFIRM = 10;
	public static final String EVALUATION_SUBMIT_ORDER = "EVALUATION_SUBMIT_ORDER";
	private String rowid;
	
	public static final String MY_RELEASE_REFRESH="MY_RELEASE_REFRESH";
	public static final String MY_RELEASE_MORE="MY_RELEASE_MORE";
	/**
	 * Last help-request page loaded. Unlike the homemaking index, it is copied from the pageNo the
	 * server reports, not counted up locally.
	 */
	private int myReleaseMoIndex = 0;
	private Date myReleaseMoUpdateDate = null;
	/**
	 * The help request most recently tapped, passed whole to the detail screen.
	 */
	private Microcosmic mo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, or they would return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_all_orders);

		myTicketOrdersListView = (ListView) findViewById(R.id.my_ticket_list);
		myAppOrdersListView = (ListView) findViewById(R.id.my_app_list);
		myHouseOrdersListView = (MicrocosmicListView) findViewById(R.id.my_housemaking_list);
		myMicroOrdersListView = (MicrocosmicListView) findViewById(R.id.my_micro_list);
		myCallcarOrdersListView = (ListView) findViewById(R.id.my_callcar_list);
		// Both extras are parsed with Integer.parseInt on their toString(), so a value such as "2"
		// or the Integer 2 works, but a non-numeric extra throws NumberFormatException. A missing
		// extra keeps the default 0, which is the ticket list.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			Object type = bundle.get("ORDER_TYPE");
			Object newApptResultOrderType =  bundle.get("NewApptResult_ORDER_TYPE");
			if(newApptResultOrderType != null) {
				this.newApptResultOrderType = Integer.parseInt(newApptResultOrderType.toString());
			}
			if (type != null) {
				orderType = Integer.parseInt(type.toString());
			}
		}

		// initPopupWindow reads orderType to highlight the starting row and set both titles, so it
		// must run after the extras have been parsed.
		if(popup == null) {
			initPopupWindow();
		}

		// The window is dimmed to alpha 0.5 while the popup shows, and the popup's dismiss
		// listener restores it to 1. The negative y offset moves the popup up by the height of
		// my_orders_relativelayout, so it covers that header instead of hanging below the tapped
		// view.
		findViewById(R.id.select_orders_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 0.5f;
				getWindow().setAttributes(params);
				popup.setOutsideTouchable(true);
				RelativeLayout my_orders_relativelayout = 
						(RelativeLayout) findViewById(R.id.my_orders_relativelayout);
				popup.showAsDropDown(arg0, 0, -my_orders_relativelayout.getHeight());
			}
		});

		// initData shows the progress dialog and sends the first request for the chosen type.
		// initEventData then creates the homemaking and help-request adapters and their pull
		// listeners.
		initData();
		initEventData();
	}

	/**
	 * Both pull lists follow the same pattern: pulling down calls the refresh request, which
	 * resets the page index, and pulling up calls the load-more request, which asks for the next
	 * page. The scroll listener passed here is the listener field, which nothing in this class
	 * assigns.
	 */
	private void initEventData() {
		myHouseOrdersListView.setOnScrollListener(listener);
		myHouseOrdersListView.setMicrocosmicListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				makeHomemakingRefreshRequest();
			}
			@Override
			public void onLoadMore() {
				makeHomemakingMoreRequest();
			}
		});
		myHouseOrdersListView.setPullRefreshEnable(true);
		myHouseOrdersListView.setPullLoadEnable(true);
		// The homemaking rows use the same MyOrdersListViewAdapter class as tickets and
		// appointments. The MyAllOrders type tag (0, 1 or 2) tells the adapter which order object
		// a row carries.
		myHouseOrdersListViewAdapter = new MyOrdersListViewAdapter(this);
		myHouseOrdersListView.setAdapter(myHouseOrdersListViewAdapter);
		
		myMicroOrdersListView.setOnScrollListener(listener);
		myMicroOrdersListView.setMicrocosmicListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				makeMyReleaseMoRefreshRequest();
			}
			@Override
			public void onLoadMore() {
				makeMyReleaseMoMoreRequest();
			}
		});
		myMicroOrdersListView.setPullRefreshEnable(true);
		myMicroOrdersListView.setPullLoadEnable(true);
		myMicroOrdersListViewAdapter = new MicrocosmicListAdapter(this);
		myMicroOrdersListView.setAdapter(myMicroOrdersListViewAdapter);
		// Tapping a help request opens its detail screen through onMoItemClickListener.
		myMicroOrdersListView.setOnItemClickListener(onMoItemClickListener);
	}

	private void initData() {
		// The progress dialog is shown here for every starting type and is dismissed only inside
		// the reply branches, mostly on failure or empty results.
		showProgressDialog("正在查询，请稍后。");

		myTicketOrdersListViewAdapter = new MyOrdersListViewAdapter(this);
		myAppOrdersListViewAdapter = new MyOrdersListViewAdapter(this);
		// Each case makes one list visible and sends the matching first request. Any other
		// orderType changes no visibility and sends nothing, but the dialog above is still shown.
		switch (orderType) {
		case 0 :
			myTicketOrdersListView.setVisibility(View.VISIBLE);
			myAppOrdersListView.setVisibility(View.GONE);
			myHouseOrdersListView.setVisibility(View.GONE);
			myMicroOrdersListView.setVisibility(View.GONE);
			myCallcarOrdersListView.setVisibility(View.GONE);
			makeTicketRequest();
			break;
		case 1 :
			myTicketOrdersListView.setVisibility(View.GONE);
			myAppOrdersListView.setVisibility(View.VISIBLE);
			myHouseOrdersListView.setVisibility(View.GONE);
			myMicroOrdersListView.setVisibility(View.GONE);
			myCallcarOrdersListView.setVisibility(View.GONE);
			makeReservationRequest();
			break;
		case 2 :
			myTicketOrdersListView.setVisibility(View.GONE);
			myAppOrdersListView.setVisibility(View.GONE);
			myHouseOrdersListView.setVisibility(View.VISIBLE);
			myMicroOrdersListView.setVisibility(View.GONE);
			myCallcarOrdersListView.setVisibility(View.GONE);
			makeHomemakingRefreshRequest();
			break;
		case 3 :
			myTicketOrdersListView.setVisibility(View.GONE);
			myAppOrdersListView.setVisibility(View.GONE);
			myHouseOrdersListView.setVisibility(View.GONE);
			myMicroOrdersListView.setVisibility(View.VISIBLE);
			myCallcarOrdersListView.setVisibility(View.GONE);
			makeMyReleaseMoRefreshRequest();
			break;
		case 4 :
			myTicketOrdersListView.setVisibility(View.GONE);
			myAppOrdersListView.setVisibility(View.GONE);
			myHouseOrdersListView.setVisibility(View.GONE);
			myMicroOrdersListView.setVisibility(View.GONE);
			myCallcarOrdersListView.setVisibility(View.VISIBLE);
			makeCallcarGetHistoryOrdersRequest();
			break;	
		default :
			break;
		}
	}

	protected void initPopupWindow() {
		// The popup's own view holds one row per order type. Each row has an icon that is shown
		// only for the selected type and a text that turns red when selected.
		View view = getLayoutInflater().inflate(R.layout.my_orders_select_type_popup, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		
		// The last argument makes the popup focusable, so the back key closes it. The transparent
		// background drawable is set because PopupWindow needs a background to dismiss on outside
		// touches on older platform versions.
		popup = new PopupWindow( view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		
		myOrderTypeText = (TextView) view.findViewById(R.id.my_order_type);
		
		bus_ticket_orders_icon = (ImageView) view.findViewById(R.id.bus_ticket_orders_icon);
		bus_ticket_orders_text = (TextView) view.findViewById(R.id.bus_ticket_orders_text);
		
		app_orders_icon = (ImageView) view.findViewById(R.id.app_orders_icon);
		app_orders_text = (TextView)  view.findViewById(R.id.app_orders_text);
		
		homemaking_orders_icon = (ImageView) view.findViewById(R.id.homemaking_orders_icon);
		homemaking_orders_text = (TextView) view.findViewById(R.id.homemaking_orders_text);
		
		micro_orders_icon = (ImageView) view.findViewById(R.id.micro_orders_icon);
		micro_orders_text = (TextView) view.findViewById(R.id.micro_orders_text);
		
		// Unlike the other lookups here, this one searches the activity layout, not the popup
		// view, because that title sits on the main screen.
		my_orders_type_text = (TextView) findViewById(R.id.my_orders_type_text);
		
		callcar_orders_icon = (ImageView) view.findViewById(R.id.callcar_orders_icon);
		callcar_orders_text = (TextView) view.findViewById(R.id.callcar_orders_text);
		
		// Highlights only the starting type. The rows not named here keep whatever icon visibility
		// and colour the popup layout defines.
		switch (orderType) {
		case 0 :
			bus_ticket_orders_icon.setVisibility(View.VISIBLE);
			bus_ticket_orders_text.setTextColor(Color.RED);
			my_orders_type_text.setText("汽车票务订单");
			myOrderTypeText.setText("汽车票务订单");
			break;

		case 1 :
			app_orders_icon.setVisibility(View.VISIBLE);
			app_orders_text.setTextColor(Color.RED);
			my_orders_type_text.setText("预约挂号订单");
			myOrderTypeText.setText("预约挂号订单");
			break;
			
		case 2 :
			homemaking_orders_icon.setVisibility(View.VISIBLE);
			homemaking_orders_text.setTextColor(Color.RED);
			my_orders_type_text.setText("家政服务订单");
			myOrderTypeText.setText("家政服务订单");
			break;

		case 3 :
			micro_orders_icon.setVisibility(View.VISIBLE);
			micro_orders_text.setTextColor(Color.RED);
			my_orders_type_text.setText("我发表的求助");
			myOrderTypeText.setText("我发表的求助");
			break;

		case 4 :
			callcar_orders_icon.setVisibility(View.VISIBLE);
			callcar_orders_text.setTextColor(Color.RED);
			my_orders_type_text.setText("手机召车订单");
			myOrderTypeText.setText("手机召车订单");
			break;	
		default :
			break;
		}
		
		// Runs for every way the popup closes (cancel, a row tap, outside touch or back), so the
		// dimming from the selector click is always undone.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(popup != null) {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					popup.dismiss();
				}
			}
		});

		RelativeLayout bus_ticket_orders_rel = (RelativeLayout) view.findViewById(R.id.bus_ticket_orders_rel);
		RelativeLayout appointment_orders_rel = (RelativeLayout) view.findViewById(R.id.appointment_orders_rel);
		RelativeLayout homemaking_orders_rel = (RelativeLayout) view.findViewById(R.id.homemaking_orders_rel);
		RelativeLayout micro_orders_rel = (RelativeLayout) view.findViewById(R.id.micro_orders_rel);
		RelativeLayout callcar_orders_rel = (RelativeLayout) view.findViewById(R.id.callcar_orders_rel);
		
		Button cancel_button = (Button) view.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});

		// Each of the five row handlers does the same steps: mark its own row, set orderType, swap
		// the visible list, reset the other four rows to an INVISIBLE icon and black text, clear
		// its data, show the dialog, request, and close the popup.
		bus_ticket_orders_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bus_ticket_orders_icon.setVisibility(View.VISIBLE);
				bus_ticket_orders_text.setTextColor(Color.RED);
				orderType = 0;
				my_orders_type_text.setText("汽车票务订单");
				myOrderTypeText.setText("汽车票务订单");
				myTicketOrdersListView.setVisibility(View.VISIBLE);
				myAppOrdersListView.setVisibility(View.GONE);
				myHouseOrdersListView.setVisibility(View.GONE);
				myMicroOrdersListView.setVisibility(View.GONE);
				myCallcarOrdersListView.setVisibility(View.GONE);
				if( (app_orders_icon != null) && (app_orders_text != null)) {	
					app_orders_icon.setVisibility(View.INVISIBLE);
					app_orders_text.setTextColor(Color.BLACK);
				}
				if( (homemaking_orders_icon != null) && (homemaking_orders_text != null) ) {
					homemaking_orders_icon.setVisibility(View.INVISIBLE);
					homemaking_orders_text.setTextColor(Color.BLACK);
				}
				if( micro_orders_icon != null && micro_orders_text != null ) {
					micro_orders_icon.setVisibility(View.INVISIBLE);
					micro_orders_text.setTextColor(Color.BLACK);	
				}
				if( callcar_orders_icon != null && callcar_orders_text != null) {
					callcar_orders_icon.setVisibility(View.INVISIBLE);
					callcar_orders_text.setTextColor(Color.BLACK);	
				}
				
				// The ticket reply branch appends to this adapter, so without this clear, picking
				// tickets twice would show every order twice.
				myTicketOrdersListViewAdapter.removeMyAllOrders();
				myTicketOrdersListViewAdapter.notifyDataSetChanged();
				
				showProgressDialog("正在查询，请稍后。");
				makeTicketRequest();

				popup.dismiss();
			}
		});

		appointment_orders_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The appointment adapter is cleared before anything else here, for the same
				// reason: the appointment reply branch appends to it.
				myAppOrdersListViewAdapter.removeMyAllOrders();
				myAppOrdersListViewAdapter.notifyDataSetChanged();
				app_orders_icon.setVisibility(View.VISIBLE);
				app_orders_text.setTextColor(Color.RED);
				orderType = 1;
				my_orders_type_text.setText("预约挂号订单");
				myOrderTypeText.setText("预约挂号订单");
				myTicketOrdersListView.setVisibility(View.GONE);
				myAppOrdersListView.setVisibility(View.VISIBLE);
				myHouseOrdersListView.setVisibility(View.GONE);
				myMicroOrdersListView.setVisibility(View.GONE);
				myCallcarOrdersListView.setVisibility(View.GONE);
				if( (bus_ticket_orders_icon != null) && (bus_ticket_orders_text != null)) {
					bus_ticket_orders_icon.setVisibility(View.INVISIBLE);
					bus_ticket_orders_text.setTextColor(Color.BLACK);	
				}
				if( (homemaking_orders_icon != null) && (homemaking_orders_text != null) ) {
					homemaking_orders_icon.setVisibility(View.INVISIBLE);
					homemaking_orders_text.setTextColor(Color.BLACK);
				}
				if( micro_orders_icon != null && micro_orders_text != null ) {
					micro_orders_icon.setVisibility(View.INVISIBLE);
					micro_orders_text.setTextColor(Color.BLACK);	
				}
				if( callcar_orders_icon != null && callcar_orders_text != null) {
					callcar_orders_icon.setVisibility(View.INVISIBLE);
					callcar_orders_text.setTextColor(Color.BLACK);	
				}
				
				showProgressDialog("正在查询，请稍后。");
				makeReservationRequest();
				popup.dismiss();
			}
		});

		homemaking_orders_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				homemaking_orders_icon.setVisibility(View.VISIBLE);
				homemaking_orders_text.setTextColor(Color.RED);
				orderType = 2;
				my_orders_type_text.setText("家政服务订单");
				myOrderTypeText.setText("家政服务订单");
				myTicketOrdersListView.setVisibility(View.GONE);
				myAppOrdersListView.setVisibility(View.GONE);
				myHouseOrdersListView.setVisibility(View.VISIBLE);
				myMicroOrdersListView.setVisibility(View.GONE);
				myCallcarOrdersListView.setVisibility(View.GONE);
				if( (app_orders_icon != null) && (app_orders_text != null) ) {
					app_orders_icon.setVisibility(View.INVISIBLE);
					app_orders_text.setTextColor(Color.BLACK);	
				}
				if( (bus_ticket_orders_icon != null) && (bus_ticket_orders_text != null)) {
					bus_ticket_orders_icon.setVisibility(View.INVISIBLE);
					bus_ticket_orders_text.setTextColor(Color.BLACK);
				}
				if( micro_orders_icon != null && micro_orders_text != null ) {
					micro_orders_icon.setVisibility(View.INVISIBLE);
					micro_orders_text.setTextColor(Color.BLACK);	
				}
				if( callcar_orders_icon != null && callcar_orders_text != null) {
					callcar_orders_icon.setVisibility(View.INVISIBLE);
					callcar_orders_text.setTextColor(Color.BLACK);	
				}
				
				// The homemaking refresh reply also clears this adapter, so clearing here mainly
				// blanks the list while the request is in flight.
				myHouseOrdersListViewAdapter.removeMyAllOrders();
				myHouseOrdersListViewAdapter.notifyDataSetChanged();
				showProgressDialog("正在查询，请稍后。");
				makeHomemakingRefreshRequest();

				popup.dismiss();
			}
		});
		
		micro_orders_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				micro_orders_icon.setVisibility(View.VISIBLE);
				micro_orders_text.setTextColor(Color.RED);
				orderType = 3;
				my_orders_type_text.setText("我发表的求助");
				myOrderTypeText.setText("我发表的求助");
				myTicketOrdersListView.setVisibility(View.GONE);
				myAppOrdersListView.setVisibility(View.GONE);
				myHouseOrdersListView.setVisibility(View.GONE);
				myMicroOrdersListView.setVisibility(View.VISIBLE);
				myCallcarOrdersListView.setVisibility(View.GONE);
				
				if( (app_orders_icon != null) && (app_orders_text != null) ) {
					app_orders_icon.setVisibility(View.INVISIBLE);
					app_orders_text.setTextColor(Color.BLACK);	
				}
				if( (bus_ticket_orders_icon != null) && (bus_ticket_orders_text != null)) {
					bus_ticket_orders_icon.setVisibility(View.INVISIBLE);
					bus_ticket_orders_text.setTextColor(Color.BLACK);
				}
				if( (homemaking_orders_icon != null) && (homemaking_orders_text != null) ) {
					homemaking_orders_icon.setVisibility(View.INVISIBLE);
					homemaking_orders_text.setTextColor(Color.BLACK);
				}
				if( callcar_orders_icon != null && callcar_orders_text != null) {
					callcar_orders_icon.setVisibility(View.INVISIBLE);
					callcar_orders_text.setTextColor(Color.BLACK);	
				}
				
				// The help-request adapter uses clearData rather than removeMyAllOrders because it
				// is a MicrocosmicListAdapter.
				myMicroOrdersListViewAdapter.clearData();
				myMicroOrdersListViewAdapter.notifyDataSetChanged();
				showProgressDialog("正在查询，请稍后。");
				makeMyReleaseMoRefreshRequest();

				popup.dismiss();
			}
		});
		
		callcar_orders_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callcar_orders_icon.setVisibility(View.VISIBLE);
				callcar_orders_text.setTextColor(Color.RED);
				orderType = 4;
				my_orders_type_text.setText("手机召车订单");
				myOrderTypeText.setText("手机召车订单");
				myTicketOrdersListView.setVisibility(View.GONE);
				myAppOrdersListView.setVisibility(View.GONE);
				myHouseOrdersListView.setVisibility(View.GONE);
				myMicroOrdersListView.setVisibility(View.GONE);
				myCallcarOrdersListView.setVisibility(View.VISIBLE);
				
				if( (app_orders_icon != null) && (app_orders_text != null) ) {
					app_orders_icon.setVisibility(View.INVISIBLE);
					app_orders_text.setTextColor(Color.BLACK);	
				}
				if( (bus_ticket_orders_icon != null) && (bus_ticket_orders_text != null)) {
					bus_ticket_orders_icon.setVisibility(View.INVISIBLE);
					bus_ticket_orders_text.setTextColor(Color.BLACK);
				}
				if( (homemaking_orders_icon != null) && (homemaking_orders_text != null) ) {
					homemaking_orders_icon.setVisibility(View.INVISIBLE);
					homemaking_orders_text.setTextColor(Color.BLACK);
				}
				if( micro_orders_icon != null && micro_orders_text != null) {
					micro_orders_icon.setVisibility(View.INVISIBLE);
					micro_orders_text.setTextColor(Color.BLACK);	
				}
				// The taxi history branch adds to mTaxiOrdersList on every reply, so it is emptied
				// here before asking again.
				mTaxiOrdersList.clear();
				showProgressDialog("正在查询，请稍后。");
				makeCallcarGetHistoryOrdersRequest();
				popup.dismiss();
			}
		});
	}

	/**
	 * 获取车票订单列表
	 */
	private void makeTicketRequest() {

		// Sends the session user's id with startdate and enddate both given as empty strings. The
		// reply is handled by the REQUEST_TICKET branch.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.userid.name(), UserSession
				.getInstance().getUserBasic().getUserid());
		reqContent.appendBody(PROTOCOL_REQ_BODY.startdate.name(), "");
		reqContent.appendBody(PROTOCOL_REQ_BODY.enddate.name(), "");

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				PROTOCOL_COMMAND.My_Ticket.getValue());
		httpRequestEntity.setRequestCode(REQUEST_TICKET);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);

	}

	/**
	 * 获取乘客列表
	 * 
	 * @param orderId
	 */
	public void makePassengerRequest(String orderId) {

		// The order id goes both into the body and into the entity's data. The data comes back
		// through responseContent.getData(), which is how the REQUEST_PASSENGER branch knows which
		// ticket row gets the names.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.orderid.name(), orderId);
		reqContent.setRequestTicket(true);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				PROTOCOL_COMMAND.Passenger.getValue());
		httpRequestEntity.setRequestCode(REQUEST_PASSENGER);
		httpRequestEntity.setData(orderId);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * 获取医生信息
	 */
	public void makeDoctorPhotoRequest(String doctorId) {
		// No data is attached to this entity. Instead, the REQUEST_DOCTOR branch passes the
		// doctorName from the reply to the adapter.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.doctorId.name(), doctorId);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				PROTOCOL_COMMAND.Doctor.getValue());
		httpRequestEntity.setRequestCode(REQUEST_DOCTOR);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * 列出预约挂号
	 */
	private void makeReservationRequest() {
		// The body carries no user id; the only thing set besides the command is
		// setRequestTicket(true).
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				PROTOCOL_COMMAND.My_Reservation.getValue());
		httpRequestEntity.setRequestCode(REQUEST_RESERVATION);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);

	}

	/**
	 * 取消预约
	 */
	public void makeCancelRequest(String rid) {
		// rid is attached as data so that, on success, the REQUEST_CANCEL branch can pass it to
		// updateReservationStatus for the matching row.
		showProgressDialog(getString(R.string.info_requesting));

		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(PROTOCOL_REQ_BODY.rid.name(), rid);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				PROTOCOL_COMMAND.Cancel_Reversation.getValue());
		httpRequestEntity.setRequestCode(REQUEST_CANCEL);
		httpRequestEntity.setData(rid);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	public void makeBusOrderTnRequest(BusOrder busOrder) {

		// Both date fields are formatted from this single Date, so the yyyyMMdd in order_date
		// always equals the first eight digits of the yyyyMMddHHmmss in order_time.
		Date date = new Date();
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_no.name(),
				busOrder.getOrderid());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_amt.name(),
				busOrder.getPrice());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_date.name(),
				DateUtil.formatDate(date, "yyyyMMdd"));
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_time.name(),
				DateUtil.formatDate(date, "yyyyMMddHHmmss"));
		reqContent.setRequestTicket(true);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_ORDER_TN.getValue());
		// The order id is attached as data and later passed to the payment screen as the orderId
		// extra, together with the trace_no from the reply.
		httpRequestEntity.setRequestCode(REQUEST_ORDER_TN);
		httpRequestEntity.setData(busOrder.getOrderid());

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * 获取家政服务订单
	 */
	public void makeHomemakingRefreshRequest() {
		// A refresh always restarts at the first page: the index is set to 0, so CurrentPageIndex
		// is sent as "1". The timestamp set here is what stopMyHousemakingRefreshLoading shows in
		// the header.
		houseMakingUpdateDate = new Date();
		housemakingOrderIndex = 0;
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.UserId.name(), UserSession.getInstance().getUserBasic()
				.getUserid());
		reqContent.appendBody(PROTOCOL_REQ_BODY.SearchType.name(),
				"");
		reqContent.appendBody(PROTOCOL_REQ_BODY.PageSize.name(),
				PAGE_COUNT+"");
		reqContent.appendBody(PROTOCOL_REQ_BODY.CurrentPageIndex.name(),
				(housemakingOrderIndex + 1)+"");

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				PROTOCOL_COMMAND.EVALUATION_GET_ALL.getValue());
		httpRequestEntity.setRequestCode(REQUEST_HOMEMAKING_REFRESH);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * Asks for the page after the ones already loaded without changing the index itself. With
	 * housemakingOrderIndex at 2 it sends CurrentPageIndex "3", and the index becomes 3 only when
	 * the REQUEST_HOMEMAKING_MORE reply arrives without failing.
	 */
	public void makeHomemakingMoreRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.UserId.name(),UserSession.getInstance().getUserBasic()
						.getUserid());
		reqContent.appendBody(PROTOCOL_REQ_BODY.SearchType.name(),"");
		reqContent.appendBody(PROTOCOL_REQ_BODY.PageSize.name(),
				PAGE_COUNT+"");
		reqContent.appendBody(PROTOCOL_REQ_BODY.CurrentPageIndex.name(),
				(housemakingOrderIndex + 1)+"");

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				PROTOCOL_COMMAND.EVALUATION_GET_ALL.getValue());
		httpRequestEntity.setRequestCode(REQUEST_HOMEMAKING_MORE);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	//家政服务订单评价
	private void makeSubmitOrderRequest(HomemarkingEvaluation hmEvaluation){
		// Sends the row id, satisfaction and comment from the evaluation. A reply with Status "1"
		// triggers a full homemaking refresh so the row's label is rebuilt.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.RowID.name(), hmEvaluation.getRowID());
		reqContent.appendBody(PROTOCOL_REQ_BODY.Satisfaction.name(), hmEvaluation.getSatisfaction());
		reqContent.appendBody(PROTOCOL_REQ_BODY.Comment.name(), hmEvaluation.getComment());
		reqContent.setRequestTicket(true);
		
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, PROTOCOL_COMMAND.EVALUATION_SUBMIT_ORDER.getValue());
		httpRequestEntity.setRequestCode(EVALUATION_SUBMIT_ORDER);
		
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);		
		
	}
	
	/*get my Mo refresh*/
	private void makeMyReleaseMoRefreshRequest() {
		// Resets to the first page: myReleaseMoIndex is set to 0, so PAGE_INDEX is sent as "1".
		// The time is shown in the help-request list header when the reply arrives.
		myReleaseMoUpdateDate = new Date();
		myReleaseMoIndex = 0;
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.USER_ID.name(), 
				UserSession.getInstance().getUserBasic().getUserid());
		reqContent.appendBody(PROTOCOL_REQ_BODY.PAGE_INDEX.name(),
				(myReleaseMoIndex + 1) + "");
		reqContent.appendBody(PROTOCOL_REQ_BODY.PAGE_COUNT.name(),
				PAGE_COUNT + "");
		reqContent.appendBody(PROTOCOL_REQ_BODY.REQUEST_CHANNEL.name(), "02");
		
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				PROTOCOL_COMMAND.MO_GET_MINE_LIST.getValue());
		httpRequestEntity.setRequestCode(MY_RELEASE_REFRESH);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}	
	
	/*get my Mo more*/
	private void makeMyReleaseMoMoreRequest() {
		// Sends myReleaseMoIndex + 1, where the index is the pageNo from the last successful
		// reply. For example, after a reply reporting pageNo 2, this asks for page 3.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.USER_ID.name(), 
				UserSession.getInstance().getUserBasic().getUserid());
		reqContent.appendBody(PROTOCOL_REQ_BODY.PAGE_INDEX.name(),
				(myReleaseMoIndex + 1)+"");
		reqContent.appendBody(PROTOCOL_REQ_BODY.PAGE_COUNT.name(),
				PAGE_COUNT+"");
		reqContent.appendBody(PROTOCOL_REQ_BODY.REQUEST_CHANNEL.name(), "02");
		
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				PROTOCOL_COMMAND.MO_GET_MINE_LIST.getValue());
		httpRequestEntity.setRequestCode(MY_RELEASE_MORE);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/*请求手机召车订单列表*/
	private void makeCallcarGetHistoryOrdersRequest(){
		// The user id comes from CallCarConstant, not the session. The phone does come from the
		// session's auth record when that record exists and its mobile number is not an empty
		// string, and that number is also stored back into CallCarConstant.userPhone; otherwise
		// the previously stored value is sent.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.userId.name(),
			CallCarConstant.userId);
		if(UserSession.getInstance().getUserAuth()!=null&&!"".equals(UserSession.getInstance().getUserAuth().getMobilenum())){
			CallCarConstant.userPhone = UserSession.getInstance().getUserAuth().getMobilenum();
		}
		reqContent.appendBody(PROTOCOL_REQ_BODY.phone.name(),
				CallCarConstant.userPhone);
		reqContent.appendBody(PROTOCOL_REQ_BODY.recordNumber.name(), String.valueOf(20));
		reqContent.appendBody(PROTOCOL_REQ_BODY.days.name(), String.valueOf(10));

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				PROTOCOL_COMMAND.HISTORY_ORDER_REQUEST.getValue());
		httpRequestEntity.setRequestCode(CALLCAR_HISTORY_ORDER_REQUEST);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	/**请求手机召车历史订单详细信息*/
	private void makeCallcarGetOrderByIdRequest(String orderId) {
		// Asks for one past taxi order by id. Its reply, tagged SINGLE_ORDER_BY_ID_REQUEST,
		// reopens the taxi screen with that order's places.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(PROTOCOL_REQ_BODY.orderId.name(), orderId);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				PROTOCOL_COMMAND.SINGLE_ORDER_BY_ID_REQUEST.getValue());
		httpRequestEntity.setRequestCode(SINGLE_ORDER_BY_ID_REQUEST);

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	/**
	 * 通用弹出对话框方法
	 * 
	 * @param message
	 */
	@Override
	public void showAlertDialog(String message) {
		super.showAlertDialog(message, null);
	}

	public void showProgressDialog(String message, String buttonText,DialogInterface.OnClickListener listener) {
		super.showProgressDialog(message, buttonText, listener);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (REQUEST_TICKET.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super
					.processCommonContent(responseContent);
			if (handleResult.isFail()) {// 处理失败
				super.dismissProgressDialog();
				showAlertDialog("车票订单查询失败："
						+ handleResult.getMessage());
				return;
			} else {
				// The body is expected to be a List of Maps. Each Map becomes a BusOrder through
				// BeansUtil.map2Bean and is wrapped in MyAllOrders(0), so the adapter draws it as
				// a ticket row.
				busTicketList = (List) responseContent.getBody();
				if (busTicketList == null || busTicketList.isEmpty()) {
					super.dismissProgressDialog();
					showNoOrderToast();
					return;
				} 
				else {
					for (Object aBody : busTicketList) {
						MyAllOrders myAllOrders = new MyAllOrders(0);
						myAllOrders.setBusOrder((BusOrder) BeansUtil.map2Bean((Map) aBody,
								BusOrder.class));
						myTicketOrdersListViewAdapter
								.addMyAllOrders(myAllOrders);
					}
					// The adapter is set again after the rows are added, then notified so the list
					// redraws.
					myTicketOrdersListView.setAdapter(myTicketOrdersListViewAdapter);
					myTicketOrdersListViewAdapter.notifyDataSetChanged();
				}
			}
		} 
		
		else if (REQUEST_RESERVATION.equals(responseContent.getResponseCode()))	{
			if (super.processCommonContent(responseContent).isFail()) {// 处理失败
				super.dismissProgressDialog();
				showAlertDialog("预约挂号信息查询失败!");
			} else {
				if (responseContent.getBody() == null) {//没有订单
					super.dismissProgressDialog();
					showNoOrderToast();
				} 
				else {
					// Appointment rows sit under the reservationList key of the body map, not in
					// the body itself. A null or empty list is shown as the "no orders" toast,
					// just like a null body.
					apptTicketList = (List) responseContent
							.getInMapBody(PROTOCOL_RESP_BODY.reservationList.name());
					if (apptTicketList == null || apptTicketList.isEmpty()) {
						super.dismissProgressDialog();
						showNoOrderToast();
					} else {
						for (Object aReservation : apptTicketList) {
							MyAllOrders myAllOrders = new MyAllOrders(1);
							myAllOrders.setReservation((Reservation) BeansUtil.map2Bean(
									(Map) aReservation, Reservation.class));
							// Only reservations whose status is exactly "0" get the cancel-order
							// label; every other status keeps whatever button text MyAllOrders
							// starts with.
							if (myAllOrders.getReservation().getStatus()
									.equals("0")) {
								myAllOrders.setButtonText("取消订单");
							}
							myAppOrdersListViewAdapter.addMyAllOrders(myAllOrders);
						}
						myAppOrdersListView.setAdapter(myAppOrdersListViewAdapter);
						myAppOrdersListViewAdapter.notifyDataSetChanged();
					}
				}
			}
		} 
		
		else if (REQUEST_HOMEMAKING_REFRESH.equals(responseContent.getResponseCode())) {
			// Every refresh reply, even a failed one, first stops the header animation and empties
			// the adapter, so a failed refresh leaves an empty list.
			firstLoad = true;//第一次加载
			stopMyHousemakingRefreshLoading();
			myHouseOrdersListViewAdapter.clearData();
			// The page index moves forward on every refresh response that does not fail. After
			// a refresh it is 1, so the next load-more asks for page 2.
			housemakingOrderIndex ++;
			if (super.processCommonContent(responseContent).isFail()) {// 处理失败
				// Undoes the increment above, returning the index to 0, so the next load-more asks
				// for page 1 again.
				housemakingOrderIndex --;
				super.dismissProgressDialog();
				showAlertDialog("家政服务订单查询失败！");
			} else {
				if (responseContent.getBody() == null) {
					super.dismissProgressDialog();
					showNoOrderToast();
				} 
				else {
					// Success here also needs ReturnInfo.Status to equal "1". The rows are then
					// read from the ServiceList of the UserArea map.
					Map returnInfo = (Map)responseContent.getInMapBody(PROTOCOL_RESP_BODY.ReturnInfo.name());
					if(returnInfo.get("Status").equals("1")){
						Map userAreaObj = (Map)responseContent.getInMapBody(PROTOCOL_RESP_BODY.UserArea.name());
						houseTicketList = (List)userAreaObj.get(PROTOCOL_RESP_BODY.ServiceList.name());
						if (houseTicketList == null || houseTicketList.isEmpty()) {
							super.dismissProgressDialog();
							showNoOrderToast();
						} else {
							for (Object aHousemaking : houseTicketList) {
								MyAllOrders myAllOrders = new MyAllOrders(2);
								// map2Bean2 is used for homemaking rows, while the other order
								// kinds use map2Bean.
								HomemakingOrder homemakingOrder = (HomemakingOrder)BeansUtil.map2Bean2(
										(Map) aHousemaking, HomemakingOrder.class);
								myAllOrders.setHomemakingOrder(homemakingOrder);
								// Labels follow service status and satisfaction, for example
								// status "30" with satisfaction "4" gives 已评价, "30" with "0" gives
								// 评价, "15" gives 确认订单, "40" gives 暂无商家, and a null or empty status
								// gives 处理中....
								if(myAllOrders.getHomemakingOrder().getServiceStatus() != null &&
										  !myAllOrders.getHomemakingOrder().getServiceStatus().equals("")  ){
									  if( myAllOrders.getHomemakingOrder().getServiceStatus().equals("30") 
											  && !myAllOrders.getHomemakingOrder().getSatisfaction().equals("") 
											  && !myAllOrders.getHomemakingOrder().getSatisfaction().equals("0")){//已经评价
										  myAllOrders.setButtonText("已评价");
									  }  
									  else if(myAllOrders.getHomemakingOrder().getServiceStatus().equals("30") 
											  &&(myAllOrders.getHomemakingOrder().getSatisfaction().equals("") 
											  || myAllOrders.getHomemakingOrder().getSatisfaction().equals("0"))){
										  myAllOrders.setButtonText("评价");
									  }
									  else if(myAllOrders.getHomemakingOrder().getServiceStatus().equals("20")
											  ||myAllOrders.getHomemakingOrder().getServiceStatus().equals("15")
											  ||myAllOrders.getHomemakingOrder().getServiceStatus().equals("10")){
										  myAllOrders.setButtonText("确认订单");
									  }
									  else if(myAllOrders.getHomemakingOrder().getServiceStatus().equals("40")){
										  myAllOrders.setButtonText("暂无商家");
									  }
									  else{
										  myAllOrders.setButtonText("处理中...");
									  }									  
								  }
								  else{
									  myAllOrders.setButtonText("处理中...");
								  }
									
								myHouseOrdersListViewAdapter.addMyAllOrders(myAllOrders);
							}
							myHouseOrdersListView.setAdapter(myHouseOrdersListViewAdapter);
							myHouseOrdersListViewAdapter.notifyDataSetChanged();
							
							Object pageObject = responseContent
									.getInMapBody(PROTOCOL_RESP_BODY.PageInfo.name());
							// TotalPageCount is accepted only as a Double, so 3.0 becomes 3. If it
							// is missing or has any other type, pagecount keeps its earlier value.
							if (pageObject != null && pageObject instanceof Map) {
								Map pageMap = (Map) pageObject;
								if (pageMap != null
										&& (pageObject = pageMap
												.get(PROTOCOL_RESP_BODY.TotalPageCount.name())) != null
										&& pageObject instanceof Double) {
									pagecount = ((Double) pageObject).intValue();
								}
							}			
						}
					}
					else{
						// A Status other than "1" undoes this reply's increment and shows a plain
						// failure alert.
						housemakingOrderIndex --;
						showAlertDialog("查询失败", null);
					}
				}
			}

		} 
		
		else if (REQUEST_HOMEMAKING_MORE.equals(responseContent
				.getResponseCode())) {
			// Set before the checks below, so every load-more branch that reads firstLoad sees
			// false.
			firstLoad = false;//第二次以后加载
			// Each load-more response that does not fail moves the index one page further, so
			// index 2 leads to a request for page 3. A failed page is asked for again.
			housemakingOrderIndex++;
			// Ends the footer loading state before handling the reply, so it stops spinning even
			// on failure.
			myHouseOrdersListView.stopLoadMore();

			if (super.processCommonContent(responseContent).isFail()) {// 处理失败
				// A failed page is not counted, so the next pull-up asks for the same page again.
				housemakingOrderIndex--;
				super.dismissProgressDialog();
				showAlertDialog("家政服务订单查询失败！");
			} else {
				if (responseContent.getBody() == null) {
					super.dismissProgressDialog();
					
					if(firstLoad){
						showNoOrderToast();
					}
					else{
						Toast.makeText(this, "没有更多订单", 2000).show();
						// A null body on load-more turns off pulling up, so no further page
						// requests are sent until something re-enables it.
						myHouseOrdersListView.setPullLoadEnable(false);
					}
				} else {
					Map returnInfo = (Map)responseContent.getInMapBody(PROTOCOL_RESP_BODY.ReturnInfo.name());
					if(returnInfo.get("Status").equals("1")){
						Map userAreaObj = (Map)responseContent.getInMapBody(PROTOCOL_RESP_BODY.UserArea.name());
						houseTicketList = (List)userAreaObj.get(PROTOCOL_RESP_BODY.ServiceList.name());
						// An empty ServiceList shows a toast but, unlike a null body, leaves
						// pull-up enabled.
						if (houseTicketList == null || houseTicketList.isEmpty()) {
							super.dismissProgressDialog();
							if(firstLoad){
								showNoOrderToast();
							}
							else{
								Toast.makeText(this, "没有更多订单", 2000).show();
							}
						} else {
							for (Object aHousemaking : houseTicketList) {
								MyAllOrders myAllOrders = new MyAllOrders(2);
								myAllOrders.setHomemakingOrder((HomemakingOrder) BeansUtil.map2Bean2(
										(Map) aHousemaking, HomemakingOrder.class));
								  // On load-more, as on refresh, "30" with a satisfaction other than
								  // "" or "0" gives 已评价, and "30" with "" or "0" gives 评价. "10",
								  // "15" and "20" give 确认订单, "40" gives 暂无商家, and any other or
								  // empty status gives 处理中....
								  if(myAllOrders.getHomemakingOrder().getServiceStatus() != null &&
									  !myAllOrders.getHomemakingOrder().getServiceStatus().equals("")  ){
									  if( myAllOrders.getHomemakingOrder().getServiceStatus().equals("30") 
											  && !myAllOrders.getHomemakingOrder().getSatisfaction().equals("") 
											  && !myAllOrders.getHomemakingOrder().getSatisfaction().equals("0")){//已经评价
										  myAllOrders.setButtonText("已评价");
									  }
									  else if( myAllOrders.getHomemakingOrder().getServiceStatus().equals("30")&&
											  (myAllOrders.getHomemakingOrder().getSatisfaction().equals("") 
											  || myAllOrders.getHomemakingOrder().getSatisfaction().equals("0"))){
										  myAllOrders.setButtonText("评价");
									  }
									  else if(myAllOrders.getHomemakingOrder().getServiceStatus().equals("20")
											  ||myAllOrders.getHomemakingOrder().getServiceStatus().equals("15")
											  ||myAllOrders.getHomemakingOrder().getServiceStatus().equals("10")){
										  myAllOrders.setButtonText("确认订单");
									  }
									  else if(myAllOrders.getHomemakingOrder().getServiceStatus().equals("40")){
										  myAllOrders.setButtonText("暂无商家");
									  }
									  else{
										  myAllOrders.setButtonText("处理中...");
									  }
								  }
								  else{
									  myAllOrders.setButtonText("处理中...");
								  }
								
								myHouseOrdersListViewAdapter.addMyAllOrders(myAllOrders);
							}
							// Rows are appended to the adapter the refresh already set, so there
							// is no setAdapter call here.
							myHouseOrdersListViewAdapter.notifyDataSetChanged();
							Object pageObject = responseContent
									.getInMapBody(PROTOCOL_RESP_BODY.PageInfo.name());
							if (pageObject != null && pageObject instanceof Map) {
								Map pageMap = (Map) pageObject;
								if (pageMap != null
										&& (pageObject = pageMap.get(PROTOCOL_RESP_BODY.TotalPageCount.name())) != null
										&& pageObject instanceof Double) {
									pagecount = ((Double) pageObject).intValue();
								}
							}			
						}
					}
					else{
						// A non-"1" Status undoes the increment, so the next pull-up asks for the
						// same page again.
						housemakingOrderIndex--;
						showAlertDialog("查询失败", null);
					}	
				}
			}
		}
		
		else if (REQUEST_PASSENGER.equals(responseContent.getResponseCode())) {
			// Failures here only dismiss the dialog and show no alert, because this request runs
			// for a single row in the background.
			if (super.processCommonContent(responseContent, false).isFail()) {// 处理失败
				super.dismissProgressDialog();
			} else {
				List body = (List) responseContent.getBody();
				String name = "";
				Map map = null;
				// Joins the passengers' name fields with commas and no trailing comma. For
				// example, two entries named A and B give "A,B".
				for (int i = 0; i < body.size(); i++) {
					map = (Map) body.get(i);
					if (i == body.size() - 1) {//最后一个
						name = name + map.get("name").toString();
					} else {
						name = name + map.get("name").toString() + ",";
					}
				}
				// getData() returns the order id attached in makePassengerRequest, which tells the
				// adapter which ticket row gets the names.
				myTicketOrdersListViewAdapter.setTicketPassenger(
						(String) responseContent.getData(), name);
			}
		} 
		
		else if (REQUEST_DOCTOR.equals(responseContent.getResponseCode())) {
			if (super.processCommonContent(responseContent, false).isFail()) {// 处理失败
				super.dismissProgressDialog();
			} else {
				if (responseContent.getBody() == null) {
					super.dismissProgressDialog();
				} else {
					Map hospitalDoctorInfoVo =(Map)responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.hospitalDoctorInfoVo.name());
					// The photo is handed over only when the doctor map and its doctorName exist.
					// The adapter is given the name, not an id, to find the row.
					if(hospitalDoctorInfoVo != null && hospitalDoctorInfoVo.get("doctorName")!=null){
						myAppOrdersListViewAdapter.setApptPhoto(hospitalDoctorInfoVo.get("doctorName").toString(),
								(String) hospitalDoctorInfoVo.get("doctorPhoto"));
					}
				}
			}
		} 
		
		else if (REQUEST_CANCEL.equals(responseContent.getResponseCode())) {
			// The dialog from makeCancelRequest is closed at once, before any result is shown.
			super.dismissProgressDialog();
			HandleResult handleResult = super.processCommonContent(responseContent, false);
			if (handleResult.isFail()) {// 处理失败
				showAlertDialog("预约退号失败："+handleResult.getMessage());
			} else {
				if (responseContent.getBody() == null) {
					showAlertDialog("预约退号失败："+"服务器响应异常，请稍后重试。");
				} 
				else {
					// Cancellation counts as successful only when RTN_CODE equals "000000".
					// StringUtils.equals is null-safe, so a missing code counts as a failure and
					// shows the server's RTN_MSG.
					String rtnCode = (String) responseContent.getInMapBody(PROTOCOL_RESP_BODY.RTN_CODE.name());
					if(!StringUtils.equals(rtnCode,"000000")){
						String rtnMsg = (String) responseContent.getInMapBody(PROTOCOL_RESP_BODY.RTN_MSG.name());
						showToast(MyOrdersActivity.this, rtnMsg, Toast.LENGTH_SHORT);
					}
					else{
						// getData() is the rid attached in makeCancelRequest; the adapter uses it
						// to update that reservation's status.
						myAppOrdersListViewAdapter.updateReservationStatus(responseContent.getData().toString());
						showToast(MyOrdersActivity.this, "退号成功！", Toast.LENGTH_SHORT);
					}
				}
			}
		}
		
		else if (REQUEST_ORDER_TN.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {// 处理失败
				// When the common check says the user must log in again, no alert is shown.
				if (!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage(), null);
				}
			} else {
				Object bodyObject = responseContent.getBody();
				if (bodyObject != null && bodyObject instanceof Map) {
					// The payment screen starts only when the body is a Map with a non-null
					// trace_no. It receives that number as "tn", the current orderType as text,
					// and the order id that was attached as request data.
					Object tnObject = ((Map) bodyObject).get("trace_no");
					if (tnObject != null) {
						Intent intent = new Intent(this, UPPayActivity.class);
						intent.putExtra("style", "1");
						intent.putExtra("orderType", Integer.toString(orderType));
						intent.putExtra("tn", tnObject.toString());
						intent.putExtra("orderId", (String) responseContent.getData());
						startActivity(intent);
					} else {
						showAlertDialog("获取流水号失败，请稍后尝试。", null);
					}
				} else {
					showAlertDialog("获取流水号失败，请稍后尝试。", null);
				}
			}
		}
		
		//家政服务订单评价
		else if(responseContent.getResponseCode().equals(EVALUATION_SUBMIT_ORDER)){
			// A failed submission shows a toast and returns.
			if (super.processCommonContent(responseContent).isFail()) {// 处理失败
				showToast(this, "提交失败，请稍后尝试。", Toast.LENGTH_SHORT);
				return;
			}else{
				// A ReturnInfo that is missing or not a Map ends the branch without any message.
				Object object =responseContent.getInMapBody(PROTOCOL_RESP_BODY.ReturnInfo.name());
				if(object == null || !(object instanceof Map)){
					return;
				}else{
					Map map = (Map)object;
					String status=(String)map.get(PROTOCOL_RESP_BODY.Status.name());
					// On Status "1", a refresh is sent, and its reply relabels the evaluated row;
					// any other status closes the dialog and reports failure.
					if(status != null && status.equals("1")){
						showToast(this, "提交订单成功", Toast.LENGTH_SHORT);
						showProgressDialog("正在刷新数据,请稍后...");
						makeHomemakingRefreshRequest();
					}else{
						dismissProgressDialog();
						showToast(this, "提交订单失败", Toast.LENGTH_SHORT);
					}

				}
			}
			
		}else if(responseContent.getResponseCode().equals(MY_RELEASE_REFRESH)) {
			// The header is stopped before parsing, so it also stops when parseMicrosmic returns
			// false.
			stopMyReleaseMoRefreshLoading();
			MicroSlightPageInfo info = new MicroSlightPageInfo();
			if (parseMicrosmic(responseContent, info)) {
				List<Microcosmic> refreshMoList = info.getRefreshMoList();
				if(refreshMoList == null || refreshMoList.isEmpty()) {
					showToast(MyOrdersActivity.this, "您还没有发布求助。", Toast.LENGTH_SHORT);
					myMicroOrdersListViewAdapter.clearData();
				}
				else {
					// The page index is taken from the server's reported pageNo, already limited
					// to totalCount inside parseMicrosmic. removeAndAdd replaces all existing rows
					// with this first page.
					myReleaseMoIndex = info.getPageNo();
					myMicroOrdersListViewAdapter.removeAndAdd(refreshMoList);
				}
			}
			// Pull-up is re-enabled or disabled by row count after every refresh, including failed
			// ones. For example, an empty list turns load-more off.
			updatePullMoreView(myMicroOrdersListView, myMicroOrdersListViewAdapter);
		}
		else if(responseContent.getResponseCode().equals(MY_RELEASE_MORE)) {
			// As with refresh, the footer is stopped before parsing so it never keeps spinning.
			myMicroOrdersListView.stopLoadMore();
			MicroSlightPageInfo info = new MicroSlightPageInfo();
			if (parseMicrosmic(responseContent, info)) {
				List<Microcosmic> refreshMoList = info.getRefreshMoList();
				if(refreshMoList == null || refreshMoList.isEmpty()) {
					showToast(MyOrdersActivity.this, "没有更多您发布的求助了。", Toast.LENGTH_SHORT);
				}
				else {
					myReleaseMoIndex = info.getPageNo();
					// The rows are appended with addData, and the index moves to the reported
					// pageNo only when the page actually has rows.
					myMicroOrdersListViewAdapter.addData(refreshMoList, false);
				}
			}
		}
		//手机召车历史订单
		else if(responseContent.getResponseCode()
				.equals(CALLCAR_HISTORY_ORDER_REQUEST)) {
			HandleResult handleResult = super
					.processCommonContent(responseContent);
			if (handleResult.isFail()) {// 处理失败
				showAlertDialog(handleResult.getMessage(), null);
				return;
			} else {
				// recordNum is read as a Double. 0 shows "no history", a positive count adds each
				// orderInfo Map as a TaxiOrder, and a negative count shows a failure toast. A
				// missing or non-Double value skips all three.
				Object returnInfoObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.recordNum.name());
				if (returnInfoObj != null
						&& returnInfoObj instanceof Double) {
					int recordNum = ((Double) returnInfoObj).intValue();
					if(recordNum ==0){
						showToast(MyOrdersActivity.this,"当前没有历史订单", Toast.LENGTH_SHORT);
					}else if(recordNum >0){
						Object orderInfoObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.orderInfo.name());
						if (orderInfoObj != null
								&& orderInfoObj instanceof List) {
							List orderlist = (List) orderInfoObj;
							for (Object orderInfo : orderlist) {
								TaxiOrder taxiOrder = (TaxiOrder) BeansUtil.map2Bean((Map) orderInfo, TaxiOrder.class);
								mTaxiOrdersList.add(taxiOrder);
							}
						}
					}else{
						showToast(MyOrdersActivity.this,"获取历史订单失败", Toast.LENGTH_SHORT);
					}
				}
				dismissProgressDialog();
				// Runs whether or not orders were added: the dialog is closed and a new adapter is
				// built over the whole mTaxiOrdersList, including orders from earlier replies.
				callCarHistoryInfoAdapter = new CallCarHistoryInfoAdapter(MyOrdersActivity.this,mTaxiOrdersList);
				myCallcarOrdersListView.setAdapter(callCarHistoryInfoAdapter);
				callCarHistoryInfoAdapter.notifyDataSetChanged();
				myCallcarOrdersListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped row's position is used directly as an index into
						// mTaxiOrdersList, the same list the adapter was built from.
						if(mTaxiOrdersList !=null && mTaxiOrdersList.size()> 0){
							mClickOrder = mTaxiOrdersList.get(position);
							showAlertDialogForCallcarBack("是否选用此地址重新召车", null,new OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									if(mClickOrder != null){
										// The id is passed through Double.valueOf(...).intValue()
										// before sending, so a value such as 12345.0 is sent as
										// "12345".
										String orderId = String.valueOf(Double.valueOf(mClickOrder.getOrderId()).intValue());
										showProgressDialog("请稍后...");
										makeCallcarGetOrderByIdRequest(orderId);	
									}
								}
							});
						}
					}
				});	
			}
		}
		//手机召车根据旧订单ID请求历史订单
		else if(responseContent.getResponseCode()
				.equals(SINGLE_ORDER_BY_ID_REQUEST)){
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {// 处理失败
				showAlertDialog(handleResult.getMessage(), null);
				dismissProgressDialog();
				return;
			}else{
				Object orderInfoObj = responseContent.getBody();
				if(orderInfoObj != null){
					TaxiOrder taxiOrder = (TaxiOrder) BeansUtil.map2Bean((Map) orderInfoObj, TaxiOrder.class);
					if(taxiOrder != null){
						// Coordinates are converted only when both parts are non-zero, and the
						// results are written into mClickOrder, the tapped order, rather than into
						// the freshly parsed taxiOrder.
						if(taxiOrder.getDesLatitude() != 0 && taxiOrder.getDesLongitude()!=0){
							LatLng point = BaiduMapUtils.convertPointGpsToBaidu(taxiOrder.getDesLatitude(),
									taxiOrder.getDesLongitude());
							if(point != null){
								mClickOrder.setDesLatitude(point.latitude); 
								mClickOrder.setDesLongitude(point.longitude);
							}
						}
						if(taxiOrder.getCustLatitude() != 0 && taxiOrder.getCustLongitude()!=0){
							LatLng point = BaiduMapUtils.convertPointGpsToBaidu(taxiOrder.getCustLatitude(),
									taxiOrder.getCustLongitude());
							if(point != null){
								mClickOrder.setCustLatitude(point.latitude); 
								mClickOrder.setCustLongitude(point.longitude);
							}
						}
						Intent intent = new Intent();
						// FLAG_ACTIVITY_CLEAR_TOP means that if the taxi MainActivity is already
						// in the task, the activities above it are closed and it receives this
						// intent.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
						intent.setClass(MyOrdersActivity.this, com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("TaxiOrder", mClickOrder);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
			// Reached after both a successful and an empty reply, so the "please wait" dialog from
			// the tap always closes.
			dismissProgressDialog();
		}
	}

	private void stopMyReleaseMoRefreshLoading() {
		// Shows the time of the last refresh request in the header, or an empty string if none has
		// been sent yet.
		myMicroOrdersListView.stopRefresh();
		if (myReleaseMoUpdateDate == null)
			myMicroOrdersListView.setRefreshTime("");
		else
			myMicroOrdersListView.setRefreshTime(refreshTimeFormat
				.format(myReleaseMoUpdateDate));
	}

	/**
	 * Turns pull-up on when the adapter has at least one row and off when it has none. A null
	 * adapter leaves the setting unchanged.
	 */
	private void updatePullMoreView(MicrocosmicListView refreshView, MicrocosmicListAdapter refreshViewAdapter) {
		if(refreshViewAdapter != null) {
			if (refreshViewAdapter.getCount() <= 0) {
				refreshView.setPullLoadEnable(false);
			} else
				refreshView.setPullLoadEnable(true);
		}
	}

	/**
	 * process the result of microcosmic
	 * 
	 * @param responseContent
	 * @param info
	 */
	private boolean parseMicrosmic(ResponseContentTamplate responseContent,
			MicroSlightPageInfo info) {
		// Returns true only when the reply passes the common check and its page map has Double
		// pageNo, pageSize and totalCount values and a result List whose elements are all Maps.
		// Each failed check shows a toast and returns false.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {// 处理失败
			showToast(MyOrdersActivity.this, "刷新失败，请稍后尝试。", Toast.LENGTH_SHORT);
			return false;
		}
		
		Object pageObject = responseContent.getInMapBody(PROTOCOL_RESP_BODY.page.name());
		if(pageObject == null || !(pageObject instanceof Map)) {
			showToast(MyOrdersActivity.this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
			return false;
		} else {
			Map pageMap = (Map)pageObject;
			Object pageNoObject = pageMap.get(PROTOCOL_RESP_BODY.pageNo.name());
			if(pageNoObject == null || !(pageNoObject instanceof Double)) {
				showToast(MyOrdersActivity.this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
				return false;
			} else {
				int pageNo = ((Double)pageNoObject).intValue();
				
				Object pageSizeObject = pageMap.get(PROTOCOL_RESP_BODY.pageSize.name());
				if(pageSizeObject == null || !(pageSizeObject instanceof Double)) {
					showToast(MyOrdersActivity.this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
					return false;
				} else {
					int pageSize = ((Double)pageSizeObject).intValue();
					
					Object pageCountObject = pageMap.get(PROTOCOL_RESP_BODY.totalCount.name());
					if(pageCountObject == null || !(pageCountObject instanceof Double)) {
						showToast(MyOrdersActivity.this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
						return false;
					} else {
						int pageCount = ((Double)pageCountObject).intValue();
						
						// pageNo is limited to totalCount before being stored. For example, pageNo
						// 5 with totalCount 3 stores 3, which then becomes myReleaseMoIndex.
						if(pageNo > pageCount) pageNo = pageCount;
						info.setPageNo(pageNo);
						info.setPageSize(pageSize);
						info.setPageCount(pageCount);
						
						Object result = pageMap.get(PROTOCOL_RESP_BODY.result.name());
						if(result == null || !(result instanceof List)) {
							// A missing or non-List result shows a toast and falls through to the
							// final return false.
							showToast(MyOrdersActivity.this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
						} else {
							List resultList = (List)result;
							List<Microcosmic> refreshMoList = new ArrayList<Microcosmic>();
							for(Object listElement: resultList) {
								// A single null or non-Map element rejects the whole page, so none
								// of its rows are added.
								if(listElement == null || !(listElement instanceof Map)) {
									showToast(MyOrdersActivity.this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
									return false;
								} else {
									Microcosmic micro = (Microcosmic) BeansUtil.map2Bean((Map)listElement, Microcosmic.class);
									// When a request has a user id but no photo URL, a default
									// avatar address is built from that id.
									if(micro.getUserPhotoUrl() == null && micro.getUserId() != null) {
										String url = "http://www.city-portal.example/image/get/system/avatar/" + micro.getUserId() + ".jpg";
										micro.setUserPhotoUrl(url);
									}
									// Callers pass a freshly built MicroSlightPageInfo. Apart from
									// that action check, a row is marked concerned only when
									// isAttention equals "已关注".
									if(info.getAction() == MicroSlightPageInfo.ACTION_CONCERNED) {
										micro.setConcerned(true);
									} else if(micro.getIsAttention() != null &&
											micro.getIsAttention().equals("已关注")) {
										micro.setConcerned(true);
									} else {
										micro.setConcerned(false);
									}
									refreshMoList.add(micro);
								}
							}
							info.setRefreshMoList(refreshMoList);	
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	public void returnHandle(View view){
		// Only a value of 1 brings NewApptMainActivity forward, with CLEAR_TOP, before this screen
		// finishes; any other value just finishes.
		if(newApptResultOrderType == 1){
			Intent intent = new Intent(MyOrdersActivity.this,NewApptMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CONFIRM with RESULT_OK is handled. The returned MyAllOrders is matched to
		// rows by homemaking RowID, and every match is relabelled 评价 so it can be evaluated.
		switch (requestCode) {
		case REQUEST_CONFIRM: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				MyAllOrders myOrder  = (MyAllOrders) data.getExtras().get("myOrder");
				if(myOrder !=null){
					List<MyAllOrders> list = this.myHouseOrdersListViewAdapter.getList();
					for(int i=0;i<list.size();i++){
						if(list.get(i).getHomemakingOrder().getRowID().equals(myOrder.getHomemakingOrder().getRowID())){
							this.myHouseOrdersListViewAdapter.getList().get(i).setButtonText("评价");
						}
					}
					this.myHouseOrdersListViewAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
			break;
		}
		}
	}
	
	private void stopMyHousemakingRefreshLoading() {
		// Same as the help-request version, using the homemaking list and its last refresh time.
		myHouseOrdersListView.stopRefresh();
		if (houseMakingUpdateDate == null)
			myHouseOrdersListView.setRefreshTime("");
		else
			myHouseOrdersListView.setRefreshTime(refreshTimeFormat
				.format(houseMakingUpdateDate));
	}
	
	/**
	 * Types 0, 1 and 2 show the same "no orders yet" toast. For types 3 and 4 nothing is shown,
	 * because their branches show their own messages.
	 */
	private void showNoOrderToast() { //没有订单提示语
		if(orderType == 0) {
			showToast(MyOrdersActivity.this, "您暂时还没有订单！", Toast.LENGTH_SHORT);
		}
		if(orderType == 1) {
			showToast(MyOrdersActivity.this, "您暂时还没有订单！", Toast.LENGTH_SHORT);
		}
		if(orderType == 2) {
			showToast(MyOrdersActivity.this, "您暂时还没有订单！", Toast.LENGTH_SHORT);
		}
	}
	
	private OnItemClickListener onMoItemClickListener =
   			new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is read through the AdapterView, which maps the clicked position
				// through whatever adapter the list wraps, rather than from the adapter field.
				mo = (Microcosmic) parent.getItemAtPosition(position);
   			Intent intent = new Intent(MyOrdersActivity.this, MicrocosmicDetailActivity.class);
   			intent.putExtra(Contants.MO.microcosmic.name(), mo);
   			startActivity(intent);
		}
	};

	@Override
	public void onSubmitOrder(HomemarkingEvaluation hmEvaluation) {
		// A null evaluation is ignored. Otherwise the dialog is shown first, and the
		// EVALUATION_SUBMIT_ORDER branch handles the reply.
		if(hmEvaluation != null){
			this.showProgressDialog("正在提交评价,请稍后...");
			this.makeSubmitOrderRequest(hmEvaluation);
		}	
	}
}
