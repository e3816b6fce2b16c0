/*
 * Shows the bus shifts from a departure station to a destination for one travel day, and lets the
 * user move that day between today and thirteen days ahead. The chosen shift is passed on to the
 * passenger screen. onCreate reads the stations and the date from the Intent extras, sets the
 * arrow buttons, and sends a query through makeBusFrequencyRequest. The reply comes back in
 * reportBackContent, which turns the body's maps into NewBusShift objects and loads them into the
 * list adapter. The arrow handlers move startdate by one day through the static date helpers and
 * query again. Dates are held as yyyy-MM-dd strings, so plain string comparison orders them.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.CommonVar;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.adapter.ISingleSelectedAdapter;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.adapter.NewBusShiftjAdapter;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusArea;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusStation;
import com.zalneno.smartcity.zjg.my12345.newbus.text.NewInformationActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each HttpAsyncTask gets this activity as its reporter, so every query's result comes back to
 * reportBackContent.
 */
public class NewBusQueryTicketActivity extends BaseActivity implements IContentReportor{

	private HttpAsyncTask httpAsyncTask;
	/** 介绍 busService */
	private NewBusArea departureBusArea;
	/** 介绍 从汽车站查询界面传来的数据信息 */
	private NewBusStation departureBusStation;
	/** 介绍 到达地 */
	private NewBusDestination busDestination;
	/** 介绍 乘坐日期 (这里的singleDate 在传输的时候，要确认到底是不是StartDate) */
	private String startdate;
	/** 界面上的date */
	private TextView date;
	/** 界面上的左箭头 */
	private ImageView leftButton;
	/** 界面上的右箭头 */
	private ImageView rightButton;
	/** 获取当前日期 */
	private String currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/** 获取截止日期 */
	private String deadline;
	/**
	 * Handed to the adapter in onCreate before any reply arrives; replies build their own local
	 * list rather than filling this field.
	 */
	private List<NewBusShift> busShiftList;
	private NewBusShiftjAdapter busShiftjAdapter;
	private String weekday;
	// 定义一个format用来定义格式。
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	//最近一次计算出的日期是星期几（Calendar.DAY_OF_WEEK）
	private static int lastDayOfWeek;
	//定义一个显示星期几的数组
	private static final String[] WEEK_NUMBER={"周日","周一","周二","周三","周四","周五","周六"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_bus_query_ticket);
		// Clearing here and in onResume means the selected-passenger list starts empty whenever
		// this screen is opened or returned to.
		CommonVar.busPassengerSelectedList.clear();
		date = (TextView) findViewById(R.id.date);
		leftButton = (ImageView) findViewById(R.id.left_button);
		rightButton = (ImageView) findViewById(R.id.right_button);
		//以当前时间为基准，获取13天后的日期作为截止日期
		Calendar cal = Calendar.getInstance();
		// The booking window runs from today to the deadline, 14 days counting today; for example,
		// if today is day 1 of a month, the deadline is day 14.
		cal.add(Calendar.DAY_OF_YEAR, 13);
		deadline = simpleDateFormat.format(cal.getTime());
		//获取屏幕传来的数据
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if(bundle.containsKey("startdate")){
					startdate = bundle.getString("startdate");
				}else{
					// With no startdate extra the query defaults to today, in the same yyyy-MM-dd
					// form that the equality checks below rely on.
					startdate = simpleDateFormat.format(new Date());
				}
				if(bundle.containsKey("weekday")){
					weekday = bundle.getString("weekday");
				}else{
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes
					// WEEK_NUMBER; Sunday gives 1, then index 0, then 周日.
					weekday = WEEK_NUMBER[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
				}
				// These may come back null, but makeBusFrequencyRequest dereferences
				// departureBusStation and busDestination, so the calling screen must supply both
				// extras.
				departureBusArea = (NewBusArea) bundle.getSerializable("departureBusArea");
				departureBusStation = (NewBusStation) bundle.getSerializable("departureBusStation");
				busDestination = (NewBusDestination) bundle.getSerializable("busDestination");
				date.setText(startdate+"   "+weekday);
				
				// This is an exact string match, so the left arrow is disabled only when startdate
				// is exactly today's formatted date.
				if (currentdate.equals(startdate)) {
					leftButton.setEnabled(false);
					leftButton.setBackgroundResource(R.drawable.arrow_left);
				} else {
					leftButton.setEnabled(true);
					leftButton.setBackgroundResource(R.drawable.arrow_left_orange);
				}
				
				//这里要对按钮进行一个加减操作
				if (deadline.equals(startdate)) {
					rightButton.setEnabled(false);
					rightButton.setBackgroundResource(R.drawable.arrow_right_gray);
				} else {
					rightButton.setEnabled(true);
					rightButton.setBackgroundResource(R.drawable.arrow_right);
				}

				// The request goes out before the adapter exists; reportBackContent handles both
				// cases, updating the adapter if it is set and creating one otherwise.
				showProgressDialog("正在查询，请稍后。");
				makeBusFrequencyRequest();
				busShiftjAdapter = new NewBusShiftjAdapter(busShiftList, this);
				ListView listView = (ListView) findViewById(R.id.train_list);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// A transparent selector leaves row highlighting to the adapter's own selected
				// index rather than the list's pressed state.
				listView.setSelector(android.R.color.transparent);
				listView.setAdapter(busShiftjAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Adapter adapter = parent.getAdapter();
						if (adapter instanceof NewBusShiftjAdapter) {
							NewBusShiftjAdapter busShiftjAdapter = (NewBusShiftjAdapter) adapter;
							// Tapping the already-selected row clears the selection with -1;
							// tapping any other row selects it. Each path redraws through
							// notifyDataSetChanged.
							if (busShiftjAdapter.getSelectedIndex() == position) {
								busShiftjAdapter.setSelectedIndex(-1);
								busShiftjAdapter.notifyDataSetChanged();
							} else {
								busShiftjAdapter.setSelectedIndex(position);
								busShiftjAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
		//左按钮的点击事件
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// compare is strict, so stepping back is allowed only while startdate is later
				// than today; when startdate equals today the else branch disables the arrow and
				// shows an alert.
				if (compare(startdate, currentdate)) {
					leftButton.setEnabled(true);
					startdate = getSpecifiedDayBefore(startdate);
					// This read depends on getSpecifiedDayBefore having just set the shared
					// lastDayOfWeek field. DAY_OF_WEEK runs from 1 (Sunday) to 7, so lastDayOfWeek-1
					// gives indices 0..6, which line up with WEEK_NUMBER starting at 周日.
					weekday = WEEK_NUMBER[lastDayOfWeek-1];
					date.setText(startdate+"   "+weekday);
					leftButton.setBackgroundResource(R.drawable.arrow_left_orange);
					showProgressDialog("正在查询，请稍后。");
					makeBusFrequencyRequest();
					// After a step back startdate is before the deadline again, so the right arrow
					// is re-enabled and recoloured.
					if(compare(deadline,startdate)){
						rightButton.setEnabled(true);
						rightButton.setBackgroundResource(R.drawable.arrow_right);
					}
					// On reaching today only the image turns gray; the button stays enabled, and
					// the next tap falls into the else branch.
					if(currentdate.equals(startdate)){
						leftButton.setBackgroundResource(R.drawable.arrow_left);
					}
				} else {
					leftButton.setEnabled(false);
					leftButton.setBackgroundResource(R.drawable.arrow_left);
					showAlertDialog("不能选择今天之前的日期");
				}
			}
		});
		//右按钮的点击事件
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(compare(deadline,startdate)){
					rightButton.setEnabled(true);
					startdate = getSpecifiedDayAfter(startdate, 1);
					if(compare(startdate,currentdate)){
						leftButton.setEnabled(true);
						leftButton.setBackgroundResource(R.drawable.arrow_left_orange);
					}
					if(deadline.equals(startdate)){
						rightButton.setBackgroundResource(R.drawable.arrow_right_gray);
					}
					// lastDayOfWeek was set by getSpecifiedDayAfter on the line above.
					// WEEK_NUMBER[lastDayOfWeek-1] maps 1..7 to 周日..周六.
					weekday = WEEK_NUMBER[lastDayOfWeek-1];
					date.setText(startdate+"   "+weekday);
					showProgressDialog("正在查询，请稍后。");
					makeBusFrequencyRequest();
				}else{
					rightButton.setEnabled(false);
					rightButton.setBackgroundResource(R.drawable.arrow_right_gray);
					showAlertDialog("之后的票还不能够预订");
				}
			}
		});

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewBusQueryTicketActivity.this.onBackPressed();
			}
		});

		Button orderTicket = (Button) findViewById(R.id.order_ticket);
		orderTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView listView = (ListView) findViewById(R.id.train_list);
				NewBusShift busShift = null;
				ListAdapter listAdapter = listView.getAdapter();
				// getSelectedItem gives the highlighted shift; with no selection busShift stays
				// null and a toast asks the user to pick one.
				if (listAdapter instanceof ISingleSelectedAdapter) {
					busShift = (NewBusShift) ((ISingleSelectedAdapter) listAdapter).getSelectedItem();
				}
				if (busShift == null) {
					NewBusQueryTicketActivity.this.showToast(NewBusQueryTicketActivity.this, "请选择车次。", 2000);
				} else {
					Intent intent = new Intent(NewBusQueryTicketActivity.this,NewAddPassenger.class);
					intent.putExtra("busShift", busShift);
					NewBusQueryTicketActivity.this.startActivity(intent);
				}
			}
		});
		
	}

	@Override
	public void showProgressDialog(String msg) {
		super.showProgressDialog(msg);
	}

	/**
	 * 介绍 处理用户输入
	 */
	private void processUserQuery() {
		if (departureBusStation == null) {
			showToast(this, "请选择始发地。", 2000);
		} else if (busDestination == null) {
			showToast(this, "请选择目的地。", 2000);
		} else if (startdate == null) {
			showToast(this, "请选择日期。", 2000);
		} else {
			showProgressDialog("正在查询，请稍后。");
			makeBusFrequencyRequest();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing on resume also drops passengers chosen on the passenger screen once the user
		// comes back here.
		CommonVar.busPassengerSelectedList.clear();
	}
	/**
	 * 介绍 发送请求,获得巴士班次
	 */
	private void makeBusFrequencyRequest() {
		// The body carries the station's code and name, the destination's getCnName value and
		// startdate, and is sent as the BUS_GET_TIME command to Contants.SERVER_HOST.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.AREACODE.name(), departureBusStation.getCode());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.ONSTAION.name(), departureBusStation.getName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.OFFSTATION.name(),busDestination.getCnName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.STARTDATE.name(), startdate);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,Contants.PROTOCOL_COMMAND.BUS_GET_TIME.getValue());
		// A fresh task is built per query because an Android AsyncTask instance can be executed
		// only once.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void showAlertDialog(String msg) {
		super.showAlertDialog(msg, null);
	}


	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// processCommonContent decides failure; the error alert is skipped when isNeedLogin
		// reports that the response calls for login.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			if (!super.isNeedLogin(responseContent)) {
				showAlertDialog(handleResult.getMessage());
			}
		} else {
			Object body = responseContent.getBody();
			// Only a List body is accepted; entries that are not Maps are skipped, and each Map
			// becomes a NewBusShift through BeansUtil.map2Bean.
			if (body != null && body instanceof List) {
				List busShiftJsonList = (List) body;
				List<NewBusShift> busShiftList = new ArrayList<NewBusShift>();
				for (Object data : busShiftJsonList) {
					if (data instanceof Map) {
						Map busShiftJson  = (Map) data;
						busShiftList.add((NewBusShift) BeansUtil.map2Bean(busShiftJson, NewBusShift.class));
					}
				}
				// An empty result is still pushed to the adapter, so the previous day's shifts
				// disappear before the toast appears.
				if (busShiftList.isEmpty()) {
					if(busShiftjAdapter!=null){
						busShiftjAdapter.updateListView(busShiftList);
					}
					super.showToast(this, "未查到相关车次。", 2000);
				} else {
					if(busShiftjAdapter!=null){
						busShiftjAdapter.updateListView(busShiftList);
					}else{
						busShiftjAdapter = new NewBusShiftjAdapter(busShiftList, this);
						ListView listView = (ListView) findViewById(R.id.train_list);
						listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						listView.setAdapter(busShiftjAdapter);
					}
				}
			} else {
				// Any body that is not a List, including null, ends up here.
				super.showToast(this, "数据获取失败，请稍后重新尝试", 2000);
			}
		}
	}

	
	/**
	 * The public void method(View) signature is the shape that a layout's android:onClick
	 * attribute needs; it opens NewInformationActivity.
	 */
	public void checkHandle(View  view) {
		Intent intent = new Intent(this,NewInformationActivity.class);
		startActivity(intent);
	}

	// 比较两个时间的大小
	public static boolean compare(String compareDate, String currentDate) {
		// Lexicographic order matches date order for zero-padded yyyy-MM-dd strings; for example,
		// "09-30" sorts before "10-01" because '0' is less than '1'. Equal dates return false.
		if (compareDate.compareTo(currentDate) > 0) {
			return true;
		} else {
			return false;
		}
	}

	// 获取指定日期的前一天，并记录其星期几
	public static String getSpecifiedDayBefore(String specifiedDay) {
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			// If parsing fails the stack trace is printed and date stays null, which
			// Calendar.setTime does not accept.
			date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		// Calendar.getInstance is lenient, so day 0 rolls back to the last day of the previous
		// month, and from January 1 into the previous year.
		calendar.set(Calendar.DATE, day - 1);
		String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		// Stored in a static field that callers read right after this call. Any reordering that
		// reads lastDayOfWeek first shows the wrong weekday.
		lastDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return dayBefore;
	}

	// 获取指定日期的后一天，并记录其星期几
	public static String getSpecifiedDayAfter(String specifiedDay, int days) {
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		// Leniency rolls an overflowing day forward; for example, day 31 plus one becomes day 1 of
		// the next month. The step is always one day.
		calendar.set(Calendar.DATE, day + 1);

		String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		// Same shared-field handoff as getSpecifiedDayBefore. The click handler reads
		// lastDayOfWeek immediately after this returns.
		lastDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return dayAfter;
	}
}
