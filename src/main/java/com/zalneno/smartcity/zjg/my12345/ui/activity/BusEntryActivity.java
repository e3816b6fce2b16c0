/*
 * Runs the bus ticket entry screen, where the user picks a departure station, a destination and
 * one of seven travel days, then opens BusQueryTicketActivity with those choices in a Bundle. The
 * departure comes from a popup with two linked wheels (area, then station) built from the
 * session's area list, or from the preset text. The destination comes back from
 * BusDestinationActivity through onActivityResult. Each query is also saved into a list of at most
 * three recent records, persisted as JSON and reloaded in onResume, and a tapped record re-runs
 * its query. When launched with a "pay_back" or "unpay" effect, the screen offers a pay dialog
 * that requests a trace number and opens the payment screen; HttpAsyncTask responses return to
 * reportBackContent and are routed by request code.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.adapter.BusQueryRecordAdapter;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusArea;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusDestination;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusShift;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusStation;
import com.zalneno.smartcity.zjg.my12345.bus.text.ContactsActivity;
import com.zalneno.smartcity.zjg.my12345.bus.text.InformationActivity;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.impl.HttpDepartureGraber;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.ArrayWheelAdapter;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.OnWheelChangedListener;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.OnWheelClickedListener;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.WheelView;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IContentReportor so that each HttpAsyncTask built with this activity as its reporter
 * delivers its response to reportBackContent.
 */
public class BusEntryActivity extends AbstractSlideMenuActivity implements IContentReportor
{
	/**
	 * Keys of each recent-query map, which holds one departure BusStation and one BusDestination;
	 * KEY_QUERYRECORDS is also the storage key for the JSON form of the whole list.
	 */
	public static final String KEY_DEPARTURE = "KEY_DEPARTURE";
	public static final String KEY_DESTINATION = "KEY_DESTINATION";
	public static final String KEY_QUERYRECORDS = "KEY_QUERYRECORDS";
	/**
	 * Base date for the seven day buttons and for dayIndex. checkCurrentCalendar replaces it once
	 * the real date moves past it, and it is passed on to the next screen.
	 */
	private Calendar currentCalendar; //用于记录当前时间
	private TextView date;
	private int day;
	/**
	 * Calendar's zero-based month (January is 0), so display code adds 1 and dayClickHandler adds
	 * 2 for the following month.
	 */
	private int month;
	private int year;
	private String monthText;
	private Button day1;
	private Button day2;
	private Button day3;
	private Button day4;
	private Button day5;
	private Button day6;
	private Button day7;
	/**
	 * Holds the highlighted day button. It stays null until dayClickHandler first runs, and the
	 * query button reads null as no date chosen.
	 */
	private Button currentButton = null;
	/**
	 * Offset in days from currentCalendar of the selected button, 0 to 6; it is -1 only before the
	 * first selection.
	 */
	private int dayIndex = -1; //0:今日、1：明日……	
	
	private WheelView areaWheelView;
	private WheelView stationWheelView;
	/**
	 * Built on the first tap of the departure text and then reused, so the wheels keep the area
	 * list they were built with.
	 */
	private PopupWindow popup = null;
	private TextView departureText = null;
	private View departurePopupWindowsRoot = null;
	/**
	 * Set only by the popup's select button; it stays null when the departure comes from the
	 * preset text or from a recent record.
	 */
	private BusArea departureBusArea;
	private BusStation departureBusStation;
	private BusDestination busDestination; //记录目的地选择
	
	Gson gson = new Gson();
	private TextView select_destination;
	/**
	 * Capacity 4 because saveQueryRecord inserts at the top before it trims the list back to
	 * three.
	 */
	private List<Map<String, Object>> queryRecords = new ArrayList<>(4); //最多记录3条
	private ListView latestQueryListView;
	
	private HttpAsyncTask httpAsyncTask;
	private ImageView userPhoto;
	/**
	 * Request codes put on outgoing entities and matched against getResponseCode() in
	 * reportBackContent to tell the two responses apart.
	 */
	private String REQUEST_ORDER_TN = "REQUEST_ORDER_TN";
	private String BUS_GET_TIME = "BUS_GET_TIME";
	private String tn;
	/**
	 * orderId and price come from the launching intent and are used only to build the trace-number
	 * request.
	 */
	private String orderId;
	private String price;
	
	/**
	 * Shows a pay dialog for the "pay_back" and "unpay" extras. orderId and price from the
	 * launching intent are kept for makeBusOrderTnRequest and reportBackContent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			String effect = intent.getStringExtra("effect");
			tn = intent.getStringExtra("tn");
			orderId = intent.getStringExtra("orderId");
			price = intent.getStringExtra("price");
			// Both effects show the same dialog: the left button only closes it, and the right
			// button closes it and asks the server for a payment trace number.
			if("pay_back".equals(effect)) {
				String msg = intent.getStringExtra("message");
				showCustomDialog(R.drawable.dialog_error_icon, msg, "重新购票", 
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								closeCustomDialog();
							}
						},
						"去支付", 
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								closeCustomDialog();
								makeBusOrderTnRequest();
							}
						});
			} else if("unpay".equals(effect)) {
				String msg = intent.getStringExtra("message");
				showCustomDialog(R.drawable.dialog_error_icon, msg, "重新购票", 
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								closeCustomDialog();
							}
						},
						"去支付", 
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								closeCustomDialog();
								makeBusOrderTnRequest();
							}
						});
			}
		}
		// Must run before dayClickHandler(day1) at the end of onCreate, because it looks up
		// day1..day7 and sets month, year and monthText, which that handler reads.
		currentCalendar = Calendar.getInstance();
		updateDateTimeView(currentCalendar); //初始化时间显示控件
		
	    Button backButton = (Button) findViewById(R.id.back_button);
	    backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		departureText = (TextView) findViewById(R.id.start);
		// With this preset text, the query button's departure check passes without the popup, and
		// a station is later built from the text.
		departureText.setText("张家港车站");
		
		select_destination = (TextView) findViewById(R.id.select_destination);
		
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		
		latestQueryListView = (ListView) findViewById(R.id.latest_query_list);
		
		departureText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				// The wheels need the session's area list, so the popup opens only after it is
				// loaded; until then a toast asks the user to retry.
				if(UserSession.getInstance().isBusAreaReady())
				{
					if(popup == null)
					{
						initDeparturePopupWindow();
					}
					
					// Dims the activity behind the popup; the popup's dismiss listener sets alpha
					// back to 1.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);

					popup.setOutsideTouchable(true);
					// The query button is only the anchor view for showAtLocation; the popup sits
					// at the bottom-left of the window.
					popup.showAtLocation((View) findViewById(R.id.query_bus_button),
							Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				}
				else
				{
					showToast(BusEntryActivity.this, "车站信息获取中，请稍后尝试。", 2000);
				}
			}
		});
		
		select_destination.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(BusEntryActivity.this, BusDestinationActivity.class);
		        // Request code 100 is the only one onActivityResult accepts.
		        startActivityForResult(intent, 100);
			}
		});
		
		Button queryBusButton = (Button) findViewById(R.id.query_bus_button);
        queryBusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Checks run in order (date refresh, departure, destination, day), and the first
				// failure shows its toast and stops the query.
				HandleResult handleResult = checkCurrentCalendar();
				if(handleResult.isFail())
				{
					showToast(BusEntryActivity.this, handleResult.getMessage(), 2000);
				}
				else if((departureBusStation == null) && (departureText.getText().toString().equals("")))
				{
					showToast(BusEntryActivity.this, "请选择始发地。", 2000);
				}
				else if(busDestination == null)
				{
					showToast(BusEntryActivity.this, "请选择目的地。", 2000);
				}
				else if(currentButton == null)
				{
					showToast(BusEntryActivity.this, "请选择日期。", 2000);
				}
				else
				{
					// Builds a station from the visible text with a fixed code when none was
					// picked, because the next screen and the saved record both need a BusStation.
					if(departureBusStation == null) {
						departureBusStation = new BusStation();
						departureBusStation.setName(departureText.getText().toString());
						departureBusStation.setCode("01320500CCC");
					}
					//保存查询记录
					saveQueryRecord(-1);
					Bundle bundle = new Bundle();
					// Uses the same five extras as the record click and the shift response, so
					// BusQueryTicketActivity gets one shape from every path.
					bundle.putSerializable("currentCalendar", currentCalendar);
					bundle.putSerializable("departureBusArea", departureBusArea);
					bundle.putSerializable("departureBusStation", departureBusStation);
					bundle.putSerializable("busDestination", busDestination);
					bundle.putInt("dayIndex", dayIndex);
					 
					Intent intent = new Intent(BusEntryActivity.this, BusQueryTicketActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
        
        latestQueryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) 
			{
				// After onResume, records come back from Gson as LinkedTreeMap values, so they are
				// converted into beans here; a record added since then already holds the beans.
				Map recordMap = (Map) adapterView.getItemAtPosition(position);
				// Overwrites the current selection, so later queries and the saved record reuse
				// this record's departure and destination. departureBusArea keeps its earlier
				// value, possibly null.
				departureBusStation =  (BusStation) BeansUtil.asBean(recordMap.get(KEY_DEPARTURE), 
						BusStation.class);
				busDestination = (BusDestination) BeansUtil.asBean(recordMap.get(KEY_DESTINATION), 
						BusDestination.class);
				departureText.setText(departureBusStation.getName());
				select_destination.setText(busDestination.getCnName());

				//保存查询记录
				saveQueryRecord(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentCalendar", currentCalendar);
				bundle.putSerializable("departureBusArea", departureBusArea);
				bundle.putSerializable("departureBusStation", departureBusStation);
				bundle.putSerializable("busDestination", busDestination);
				bundle.putInt("dayIndex", dayIndex);
				 
				Intent intent = new Intent(BusEntryActivity.this, BusQueryTicketActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        // Starts loading the area list if it isn't ready; the same session flag gates the
        // departure popup.
        if(!UserSession.getInstance().isBusAreaReady())
        {
        	HttpDepartureGraber.getInstance().startGraber();
        }
		
        // Selects today by default, which sets dayIndex to 0 and highlights the first button.
        dayClickHandler(day1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Replaces the in-memory list with the stored one each time the screen resumes; a blank or
		// missing value keeps the current list, which is empty on first launch.
		String queryRecordsStr = takeString(KEY_QUERYRECORDS);
		if(StringUtils.isNotBlank(queryRecordsStr)) {
			queryRecords = gson.fromJson(queryRecordsStr, List.class);
		}
		// A fresh adapter is built each time because queryRecords may now be a different list
		// object.
		latestQueryListView.setAdapter(new BusQueryRecordAdapter(this, queryRecords));
	}
	
	protected void makeBusOrderTnRequest() {
		// One Date feeds both order_date and order_time, so the two fields always describe the
		// same instant.
		Date date = new Date();
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_no.name(), orderId);
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_amt.name(), price);
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_date.name(), DateUtil.formatDate(date, "yyyyMMdd"));
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_time.name(), DateUtil.formatDate(date, "yyyyMMddHHmmss"));
		
		reqContent.setRequestTicket(true);
		
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, 
				Contants.SERVER_HOST, 
				RequestCommand.BUS_COMMAND.BUS_ORDER_TN.getValue());
		
		httpRequestEntity.setRequestCode(REQUEST_ORDER_TN); //设置请求代码，用于区分同一IContentReportor的不同请求
		// The order number travels with the request; reportBackContent reads getData() from the
		// response as a String and passes it to the payment screen as orderId.
		httpRequestEntity.setData(orderId);
		
		// A new task is built for each request; passing this as the reporter sends the result to
		// reportBackContent.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	@Override
	public void showProgressDialog(String message, String buttonText,
			DialogInterface.OnClickListener onClickListener) {
		super.showProgressDialog(message, buttonText, onClickListener);
	}

	//发起班次查询请求
	private void makeBusFrequencyRequest()
	{
		// Needs departureBusStation and busDestination to be non-null, and dayIndex set by a day
		// button.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.AREACODE.name(), departureBusStation.getCode());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.ONSTAION.name(), departureBusStation.getName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.OFFSTATION.name(), busDestination.getCnName());

		//从日期按钮获取日期
		Date startDate = DateUtil.dsDay_Date(currentCalendar.getTime(), dayIndex); //计算启动日期
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.STARTDATE.name(), DateUtil.formatDate(startDate, "yyyy-MM-dd"));
		 
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, 
				Contants.SERVER_HOST, 
				Contants.PROTOCOL_COMMAND.BUS_GET_TIME.getValue());
		
		httpRequestEntity.setRequestCode(BUS_GET_TIME); //设置请求代码，用于区分同一IContentReportor的不同请求
		
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	//判断当前时间日历是否正确
	private HandleResult checkCurrentCalendar() {
		// Compares year, then month, then day of month with now. Example: opened 31 Dec, checked 1
		// Jan: the year is larger, so the view is rebuilt and a message is set, and the later
		// month fields are not compared. If the date is unchanged, the result is returned with no
		// message set.
		HandleResult handleResult = new HandleResult();
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.YEAR) > currentCalendar.get(Calendar.YEAR)) {
			currentCalendar = calendar;
			updateDateTimeView(calendar);
			handleResult.setMessage("当前时间已更新，请先确认时间。");
		} else if(calendar.get(Calendar.MONTH) > currentCalendar.get(Calendar.MONTH)){
			currentCalendar = calendar;
			updateDateTimeView(calendar);
			handleResult.setMessage("当前时间已更新，请先确认时间。");
		} else if(calendar.get(Calendar.DAY_OF_MONTH) > currentCalendar.get(Calendar.DAY_OF_MONTH)){
			currentCalendar = calendar;
			updateDateTimeView(calendar);
			handleResult.setMessage("当前时间已更新，请先确认时间。");
		}
		return handleResult;
	}
	
	//日期选择按钮点击事件响应
	public void dayClickHandler(View view)
	{
		// Clears the previous highlight before the tapped button becomes the current one.
		if(currentButton != null)
		{
			currentButton.setBackgroundResource(android.R.color.white);
			currentButton.setTextColor(Color.BLACK);
		}
		
		currentButton = (Button) view;
		
		currentButton.setBackgroundResource(R.drawable.cicle);
		currentButton.setTextColor(Color.WHITE);
		
		//下个月的年月显示，12月之后为次年1月
		String nextMonthText = new StringBuilder().append(month == Calendar.DECEMBER ? year + 1 : year).append("年")
				.append(month == Calendar.DECEMBER ? 1 : month + 2).append("月").toString();

		// A later button whose number is smaller than day1's has wrapped into the next month.
		// Example: day1 is 30 and day3 is 1, and 1 < 30, so the header shows nextMonthText.
		switch(view.getId())
		{
		case R.id.day1:
			date.setText(monthText);
			dayIndex = 0; //今日
			break;
		case R.id.day2:
			if(Integer.parseInt((String) day2.getText()) < Integer.parseInt((String) day1.getText()))
			{
				date.setText(nextMonthText);
			}
			else
			{
				date.setText(monthText);
			}
			dayIndex = 1;
			break;
		case R.id.day3:
			if(Integer.parseInt((String) day3.getText()) < Integer.parseInt((String) day1.getText()))
			{
				date.setText(nextMonthText);
			}
			else
			{
				date.setText(monthText);
			}
			dayIndex = 2;
			break;
		case R.id.day4:

			if(Integer.parseInt((String) day4.getText()) < Integer.parseInt((String) day1.getText()))
			{
				date.setText(nextMonthText);
			}
			else
			{
				date.setText(monthText);
			}
			dayIndex = 3;
			break;
		case R.id.day5:

			if(Integer.parseInt((String) day5.getText()) < Integer.parseInt((String) day1.getText()))
			{
				date.setText(nextMonthText);
			}
			else
			{
				date.setText(monthText);
			}
			dayIndex = 4;
			break;
		case R.id.day6:

			if(Integer.parseInt((String) day6.getText()) < Integer.parseInt((String) day1.getText()))
			{
				date.setText(nextMonthText);
			}
			else
			{
				date.setText(monthText);
			}
			dayIndex = 5;
			break;
		case R.id.day7:

			if(Integer.parseInt((String) day7.getText()) < Integer.parseInt((String) day1.getText()))
			{
				date.setText(nextMonthText);
			}
			else
			{
				date.setText(monthText);
			}
			dayIndex = 6;
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the destination picker's OK result with data updates the destination; a cancel
		// keeps the earlier choice.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK && intent != null){
			busDestination = (BusDestination)intent.getSerializableExtra("busDestination");
			if(busDestination != null) {
				select_destination.setText(busDestination.getCnName());
			}
		}
	}
	
	private void makeBusStationWheelView(int index)
	{
		// index is the area wheel position, which follows the order of getBusAreaList(), so the
		// station wheel shows that area's stations.
		ArrayWheelAdapter<BusStation> stationWheelAdapter = new ArrayWheelAdapter<BusStation>(
				this, ((BusArea) UserSession.getInstance().getBusAreaList().get(index)).getBusStationList().
					toArray(new BusStation[0]));
		stationWheelAdapter.setTextSize(20);
		stationWheelView.setViewAdapter(stationWheelAdapter);
		// Reset to the first station so an index kept from a longer list cannot point past the end
		// of the new one.
		stationWheelView.setCurrentItem(0);
		stationWheelView.invalidate();
	}
	
	private void initDeparturePopupWindow()
	{
		// Built from the area list as it is at first open; the popup is reused afterwards, so this
		// adapter is not rebuilt.
		ArrayWheelAdapter<BusArea> busAreaWheelAdapter = new ArrayWheelAdapter<BusArea>(
				this, UserSession.getInstance().getBusAreaList().toArray(new BusArea[0]));
		busAreaWheelAdapter.setTextSize(20);
		
		departurePopupWindowsRoot = getLayoutInflater().inflate(R.layout.bus_order_departure_popup, null);
		departurePopupWindowsRoot.setFocusable(true); // 这个很重要
		departurePopupWindowsRoot.setFocusableInTouchMode(true);
		
		areaWheelView = (WheelView) departurePopupWindowsRoot.findViewById(R.id.bus_departure_area);
		areaWheelView.setViewAdapter(busAreaWheelAdapter);
		areaWheelView.addClickingListener(new OnWheelClickedListener() 
		{
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) 
			{
				wheel.setCurrentItem(itemIndex, true);
			}
		});
		// Each area change rebuilds the station wheel for the new area.
		areaWheelView.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				makeBusStationWheelView(newValue);
			}
		});
		
		stationWheelView = (WheelView) departurePopupWindowsRoot.findViewById(R.id.bus_departure_station);
		stationWheelView.addClickingListener(new OnWheelClickedListener() 
		{
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) 
			{
				wheel.setCurrentItem(itemIndex, true);
			}
		});
		// Fills the station wheel for the first area before any scroll happens.
		makeBusStationWheelView(0);

		Button departureSelectButton = (Button) departurePopupWindowsRoot.findViewById(R.id.departure_select_button);
		departureSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				int areaIndex = areaWheelView.getCurrentItem();
				int stationIndex = stationWheelView.getCurrentItem();
				
				// Reads both wheel positions back through the session lists, so a station is
				// always taken from the area currently shown.
				departureBusArea = (BusArea) UserSession.getInstance().getBusAreaList().get(areaIndex);
				departureBusStation = (BusStation) departureBusArea.getBusStationList().get(stationIndex);
				if(departureBusStation != null)
				{
					departureText.setText(departureBusStation.toString());
				}
				
				if(popup != null)
				{
					popup.dismiss();
				}
			}
		});
		// Passing true makes the popup focusable, so it takes touches and key events while shown.
		popup = new PopupWindow(departurePopupWindowsRoot,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		// Runs on every dismiss, whether from the select button or an outside touch, so the
		// dimming is always undone.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() 
			{
				if (popup != null) 
				{
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					popup.dismiss();
				}

			}
		});
	}
	
	/**
	 * This maps Calendar.DAY_OF_WEEK values to labels. Values 8..13 wrap around, because callers
	 * pass dayOfWeek + 0..6 where dayOfWeek is 1 (Sunday) to 7. For example, dayOfWeek = 7 gives
	 * 7..13 = 周六, 周日 … 周五. Any other value gives null.
	 */
	private String week(int week){
		
		switch(week){
		case 1:
		case 8:
			return "周日";
		case 2:
		case 9:
			return "周一";
		case 3:
		case 10:
			return "周二";
		case 4:
		case 11:
			return "周三";
		case 5:
		case 12:
			return "周四";
		case 6:
		case 13:
			return "周五";
		case 7:
			return "周六";
		}
		return null;
	}
	
	/**
	 * 根据实际日期设置活动图标上的日期显示
	 * @param calendar
	 */
	private void updateDateTimeView(Calendar calendar) {
		// Views are looked up on every call because checkCurrentCalendar calls this again after
		// the date changes.
		date = (TextView)findViewById(R.id.date);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		 
		monthText = new StringBuilder().append(year).append("年").append(month + 1).append("月").toString();
		date.setText(monthText);
		
		TextView weekday1 = (TextView)findViewById(R.id.weekday1);
		TextView weekday2 = (TextView)findViewById(R.id.weekday2);
		TextView weekday3 = (TextView)findViewById(R.id.weekday3);
		TextView weekday4 = (TextView)findViewById(R.id.weekday4);
		TextView weekday5 = (TextView)findViewById(R.id.weekday5);
		TextView weekday6 = (TextView)findViewById(R.id.weekday6);
		TextView weekday7 = (TextView)findViewById(R.id.weekday7);
	 
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so the six later labels pass 2..13 to
		// week().
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		weekday1.setText(week(dayOfWeek));
		weekday2.setText(week(dayOfWeek + 1));
		weekday3.setText(week(dayOfWeek + 2));
		weekday4.setText(week(dayOfWeek + 3));
		weekday5.setText(week(dayOfWeek + 4));
		weekday6.setText(week(dayOfWeek + 5));
		weekday7.setText(week(dayOfWeek + 6));

		day1 = (Button) findViewById(R.id.day1);
		day2 = (Button) findViewById(R.id.day2);
		day3 = (Button) findViewById(R.id.day3);
		day4 = (Button) findViewById(R.id.day4);
		day5 = (Button) findViewById(R.id.day5);
		day6 = (Button) findViewById(R.id.day6);
		day7 = (Button) findViewById(R.id.day7);
 
		// maxDate - day is the number of days left in the month. Example: day 29 of a 31-day month
		// gives 2, so the buttons read 29, 30, 31, 1, 2, 3, 4; six or more days left fall to the
		// default case, which uses only this month.
		int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	 
		switch (maxDate - day) {
		case 0:

			day1.setText("" + day);
			day2.setText("1");
			day3.setText("2");
			day4.setText("3");
			day5.setText("4");
			day6.setText("5");
			day7.setText("6");
			break;
		case 1:
	 
			day1.setText("" + day);
			day2.setText("" + (day + 1));
			day3.setText("1");
			day4.setText("2");
			day5.setText("3");
			day6.setText("4");
			day7.setText("5");
			break;
		case 2:
	 
			day1.setText("" + day);
			day2.setText("" + (day + 1));
			day3.setText("" + (day + 2));
			day4.setText("1");
			day5.setText("2");
			day6.setText("3");
			day7.setText("4");
			break;
		case 3:
	 
			day1.setText("" + day);
			day2.setText("" + (day + 1));
			day3.setText("" + (day + 2));
			day4.setText("" + (day + 3));
			day5.setText("1");
			day6.setText("2");
			day7.setText("3");
			break;
		case 4:
	 
			day1.setText("" + day);
			day2.setText("" + (day + 1));
			day3.setText("" + (day + 2));
			day4.setText("" + (day + 3));
			day5.setText("" + (day + 4));
			day6.setText("1");
			day7.setText("2");
			break;
	 
		case 5:
	 
			day1.setText("" + day);
			day2.setText("" + (day + 1));
			day3.setText("" + (day + 2));
			day4.setText("" + (day + 3));
			day5.setText("" + (day + 4));
			day6.setText("" + (day + 5));
			day7.setText("1");
			break;
	 
		default:
	 
			day1.setText("" + day);
			day2.setText("" + (day + 1));
			day3.setText("" + (day + 2));
			day4.setText("" + (day + 3));
			day5.setText("" + (day + 4));
			day6.setText("" + (day + 5));
			day7.setText("" + (day + 6));
			break;
		}
	}

	@Override
	public void showAlertDialog(String message) {
		// Shows the message with null as the second argument.
		super.showAlertDialog(message, null);
	}

	private void showCustomDialog(int iconID, String message, String leftText, 
			View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
		// Passes a null title to the base dialog.
		super.showCustomDialog(null, iconID, message, leftText, leftListener, rightText, rightListener);
	}
	
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Routes the response by the request code set on the entity; a response with neither code
		// is ignored.
		if(REQUEST_ORDER_TN.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if(handleResult.isFail()) {
				// A failure that needs login shows no alert here; other failures show the server's
				// message.
				if(!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage());
				}
			} else {
				Object bodyObject = responseContent.getBody();
				if(bodyObject != null && bodyObject instanceof Map) {
					// The serial number sent to the payment screen is the one in this response body.
					Object tnObject = ((Map) bodyObject).get("trace_no");
					if(tnObject != null) {
						//跳转支付控件
						Intent intent = new Intent(this, UPPayActivity.class);
						// The trace number comes from the response body, and orderId from the data
						// carried on the request.
						intent.putExtra("style", "0");
						intent.putExtra("tn", tnObject.toString());
						intent.putExtra("orderId", (String)responseContent.getData());//传递订单编号到支付界面
						startActivity(intent);
					} else {
						showAlertDialog("获取流水号失败，请稍后尝试。");
					}
				} else {
					showAlertDialog("获取流水号失败，请稍后尝试。");
				}
			}
		}else if(BUS_GET_TIME.equals(responseContent.getResponseCode())){
			HandleResult handleResult = super.processCommonContent(responseContent);
			if(handleResult.isFail()) {
				if(!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage());
				}
			} else {
				Object body = responseContent.getBody();
				// The body is expected to be a list of maps; anything else gives the "data failed"
				// toast.
				if(body != null && body instanceof List) {
					List busShiftJsonList = (List) body;
					List<BusShift> busShiftList = new ArrayList<BusShift>();
					for (Object element : busShiftJsonList) {
						// Elements that are not maps are skipped instead of failing the whole
						// list.
						if(element instanceof Map) {
							busShiftList.add((BusShift)BeansUtil.map2Bean((Map) element, 
									BusShift.class));
						}
					}
					// An empty shift list returns before the record is saved, so queries with no
					// shifts are not kept in the recent list.
					if(busShiftList.isEmpty()) {
						super.showToast(BusEntryActivity.this, "未查到相关车次。", 2000);
						return;
					}
					//保存查询记录
					saveQueryRecord(-1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("currentCalendar", currentCalendar);
					bundle.putSerializable("departureBusArea", departureBusArea);
					bundle.putSerializable("departureBusStation", departureBusStation);
					bundle.putSerializable("busDestination", busDestination);
					bundle.putInt("dayIndex", dayIndex);
					// The cast holds because busShiftList is an ArrayList, which is Serializable.
					bundle.putSerializable("busShiftList", (Serializable) busShiftList);
					 
					Intent intent = new Intent(BusEntryActivity.this, BusQueryTicketActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					super.showToast(BusEntryActivity.this, "数据获取失败，请稍后重新尝试", 2000);
				}
			}
		}
	}
	
	/**
	 * Takes a View, the form Android uses for XML onClick handlers.
	 */
	public void checkHandle(View view) {
		Intent intent = new Intent(this, InformationActivity.class);
		startActivity(intent);
	}
	
	public void contactsHandle(View view) {
		 Intent intent = new Intent(this, ContactsActivity.class);
		 startActivity(intent);
	}
	
	/**
	 * deleteIndex is -1 for a new query, or the list position of a record that was clicked. A -1 is
	 * replaced by the position of any record with the same departure name and destination name.
	 * That record then moves to the top rather than being duplicated.
	 */
	private void saveQueryRecord(int deleteIndex) {
		// Callers set departureBusStation and busDestination before calling, because each record
		// is compared with them by name.
		for(Map<String, Object> record: queryRecords) {
			// Records loaded from JSON hold LinkedTreeMap values, which are converted into beans
			// for the comparison; records added since hold the beans themselves.
			BusStation recordDeparture = (BusStation) BeansUtil.asBean(record.get(KEY_DEPARTURE), 
					BusStation.class);
			BusDestination recordDestination = (BusDestination) BeansUtil.asBean(record.get(KEY_DESTINATION), 
					BusDestination.class);
			if(deleteIndex == -1 && recordDeparture.getName().equals(this.departureBusStation.getName())
					&& recordDestination.getCnName().equals(this.busDestination.getCnName())) {
				// Only the first match is used, and break leaves the loop before any list change.
				deleteIndex = queryRecords.indexOf(record);
				break;
			}
		}
		
		Map<String, Object> recordMap = new HashMap<String, Object>();
		// Same fallback as the query button: a station built from the visible text with the fixed
		// code.
		if(this.departureBusStation == null) {
			this.departureBusStation = new BusStation();
			this.departureBusStation.setName(departureText.getText().toString());
			this.departureBusStation.setCode("01320500CCC");
		}
		recordMap.put(KEY_DEPARTURE, this.departureBusStation);
		recordMap.put(KEY_DESTINATION, this.busDestination);
		// A matched or clicked record is removed and its new copy goes to the top, so each
		// departure and destination pair appears once.
		if(deleteIndex != -1) {
			queryRecords.remove(deleteIndex);
			queryRecords.add(0, recordMap);
		} else {
			queryRecords.add(0, recordMap);
		}
		// Keeps three records. Example: three stored plus one new gives four, and remove(3) drops
		// the oldest.
		if(queryRecords.size() > 3) {
			queryRecords.remove(3);
		}
		// The whole list is saved as JSON after each change; onResume reads it back, so order and
		// trimming persist.
		saveString(KEY_QUERYRECORDS, gson.toJson(queryRecords));
	}

	@Override
	protected View getContentViewGroup() {
		// Inflates the bus_entry layout as this screen's content view.
		return getLayoutInflater().inflate(R.layout.bus_entry, null);
	}

	@Override
	protected View getBindMenuView() {
		// Returns userPhoto, which onCreate assigns; it is null before that point.
		return this.userPhoto;
	}
}
