/*
 * Runs the bus ticket search screen. The user picks a departure from a two-wheel popup fed by the
 * area list in UserSession, a destination from NewBusDestinationActivity and a date from
 * ChooseDateActivity, and the query opens NewBusQueryTicketActivity with those choices. Each query
 * goes to the front of a list of at most three recent searches, which is written as JSON through
 * saveString and read back in onResume; tapping a recent search replays it. When launched with a
 * payment effect extra, the screen can request a trace number for the passed order and forward it
 * to NewUPPayActivity. Network replies arrive in reportBackContent, routed by the request code
 * each HttpAsyncTask entity was given.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalneno.smartcity.zjg.my12345.http.protocol.impl.NewHttpDepartureGraber;
import com.zalneno.smartcity.zjg.my12345.newbus.adapter.NewBusQueryRecordAdapter;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusArea;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusStation;
import com.zalneno.smartcity.zjg.my12345.newbus.text.NewContactsActivity;
import com.zalneno.smartcity.zjg.my12345.newbus.text.NewInformationActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.ArrayWheelAdapter;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.OnWheelChangedListener;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.OnWheelClickedListener;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.WheelView;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 车票查询主界面
 */
@SuppressWarnings("rawtypes")
public class NewBusEntryActivity extends AbstractSlideMenuActivity implements IContentReportor {

    /**
     * Shows the chosen departure name. Its text alone, with departureBusStation still null, also
     * counts as a valid departure when the query button is pressed.
     */
    private TextView departureText = null;
    private RelativeLayout startStation = null;
    private TextView selectDestination;  //目的地
    /**
     * The popup root and the popup are built once, on the first tap of startStation, and reused
     * afterwards.
     */
    private View departurePopupWindowsRoot = null;
    private PopupWindow popup = null;
    /**
     * The area wheel's index selects an entry of UserSession's area list. Changing it rebuilds the
     * station wheel from that area's stations.
     */
    private WheelView areaWheelView;             //选择区域级别
    private WheelView stationWheelView;          //选择车站级别

    /**
     * Set only by the popup's confirm button. It stays null when the departure comes from a recent
     * record or from typed text, and is passed on to the ticket screen as it is.
     */
    private NewBusArea departureBusArea;         //始发区域
    private NewBusStation departureBusStation;   //始发车站
    /**
     * Filled from the destination screen result (request code 100) or from a tapped recent record.
     * The query button will not proceed while it is null.
     */
    private NewBusDestination busDestination;    //目的地
    private LinearLayout chooseStartDate;        //选择起始日期
    private TextView weekday;                    //显示星期
    /**
     * Request code for the date picker.
     */
    private int requestBack = 2;
    /**
     * Visible only when the chosen departure's text equals the fixed station name compared in the
     * popup and record handlers; hidden otherwise.
     */
    private TextView startPrompt;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7)
     * maps to index 6.
     */
    private static final String[] WEEK_NUMBER = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private TextView startDate;          //起始日期
    private ListView latestQueryListView;
    private ImageView userPhoto;

    private HttpAsyncTask httpAsyncTask;
    /**
     * Both strings are request codes set on outgoing HttpRequestEntity objects. reportBackContent
     * compares each reply's response code with them to tell the two kinds of reply apart.
     */
    private String busGetTimeRequest = "BUS_GET_TIME";
    private String requestOrderTn = "REQUEST_ORDER_TN";
    Gson gson = new Gson();

    /**
     * Keys inside each recent-query map. KEY_QUERYRECORDS is also the storage key for the whole
     * JSON list.
     */
    public static final String KEY_WEEKDAY = "KEY_WEEKDAY";
    public static final String KEY_STARTDATE = "KEY_STARTDATE";
    public static final String KEY_DEPARTURE = "KEY_DEPARTURE";
    public static final String KEY_DESTINATION = "KEY_DESTINATION";
    public static final String KEY_QUERYRECORDS = "KEY_QUERYRECORDS";
    /**
     * Most recent first. saveQueryRecord trims the list to three entries, so a capacity of four
     * covers the moment after an insert and before the trim.
     */
    private List<Map<String, Object>> queryRecords = new ArrayList<Map<String, Object>>(4);


    /**
     * Static and shared by all instances. It is used here only from UI callbacks and produces
     * dash-separated year-month-day text for the default start date.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Set only from the date screen result, so week stays null until the user picks a date there.
     */
    private String choosedate;
    private String week;

    private String tn;
    private String orderId;
    private String price;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null){
            String effect = intent.getStringExtra("effect");
            // orderId and price are read on every launch and used later by
            // makeBusOrderTnRequest and the payment screen.
            this.tn = intent.getStringExtra("tn");
            this.orderId = intent.getStringExtra("orderId");
            this.price = intent.getStringExtra("price");
            // Both payment effects show the same two-button dialog. The left button only closes
            // it; the right button closes it and asks the server for a trace number for the order
            // given by the orderId and price extras.
            if("pay_back".equals(effect)){
                String msg = intent.getStringExtra("message");
                showCustomDialog(R.drawable.dialog_error_icon, msg, "重新购票", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCustomDialog();
                    }
                }, "去支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCustomDialog();
                        makeBusOrderTnRequest();
                    }
                });
            }else if("unpay".equals(effect)){
                String msg = intent.getStringExtra("message");
                showCustomDialog(R.drawable.dialog_error_icon, msg, "重新购票", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCustomDialog();
                    }
                }, "去支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCustomDialog();
                        makeBusOrderTnRequest();
                    }
                });
            }
        }


        departureText = (TextView) findViewById(R.id.start_text);
        startStation = (RelativeLayout) findViewById(R.id.start);
        selectDestination = (TextView) findViewById(R.id.select_destination);
        startDate = (TextView) findViewById(R.id.start_date);
        chooseStartDate = (LinearLayout) findViewById(R.id.choose_date);
        weekday = (TextView) findViewById(R.id.weekday);
        latestQueryListView = (ListView) findViewById(R.id.latest_query_list);
        userPhoto = (ImageView) findViewById(R.id.user_photo);

        //设置默认起始日期
        startDate.setText(simpleDateFormat.format(new Date()));

        //设置星期(例如，星期一   SUNDAY:1,2....)
        Calendar calendar = Calendar.getInstance();

        // Example: on a Monday DAY_OF_WEEK returns 2, which gives index 1 and the Monday label.
        // The default date and this label both come from the device clock.
        weekday.setText(WEEK_NUMBER[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        startPrompt = (TextView) findViewById(R.id.start_text_prompt);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              onBackPressed();
                                          }
                                      }
        );

        //点击选择起始日期
        chooseStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(NewBusEntryActivity.this, ChooseDateActivity.class);
                // The picked date comes back in onActivityResult under requestBack.
                startActivityForResult(intent, requestBack);
            }
        });
        //点击选择始发地
        this.startStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The area list is fetched in the background, a fetch started at the end of
                // onCreate. The popup cannot be built until that list is ready, so until then a
                // toast asks the user to wait.
                if (UserSession.getInstance().isBusAreaReady()) {
                    if (popup == null) {
                        initDeparturePopupWindow();
                    }
                    // Dims the whole window to half opacity while the popup is open. The popup's
                    // dismiss listener restores full opacity.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    getWindow().setAttributes(lp);
                    popup.setOutsideTouchable(true);
                    popup.showAtLocation((View) findViewById(R.id.query_bus_button), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                } else {
                    showToast(NewBusEntryActivity.this, "车站信息获取中，请稍后尝试。", 2000);
                }
            }
        });

        //点击选择目的地
        selectDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(NewBusEntryActivity.this, NewBusDestinationActivity.class);
                // 100 is the request code onActivityResult checks for the destination result.
                startActivityForResult(intent, 100);
            }
        });

        //车次查询
        Button queryBusButton = (Button) findViewById(R.id.query_bus_button);
        queryBusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in this order: departure, destination, date. A departure counts as
                // present if a station bean exists or departureText is non-empty.
                if(departureBusStation == null && departureText.getText().toString().equals("")){
                    showToast(NewBusEntryActivity.this, "请选择始发地。", 2000);
                }else if (busDestination == null) {
                    showToast(NewBusEntryActivity.this, "请选择目的地。", 2000);
                } else if (startDate.getText().toString().equals("")) {
                    showToast(NewBusEntryActivity.this, "请选择日期。", 2000);
                } else {
                    /*判断是不是张家港本地的车站*/
                if(departureBusStation == null){
                    departureBusStation = new NewBusStation();
                    departureBusStation.setName(departureText.getText().toString());
                    departureBusStation.setCode("01320500CCC");//张家港本地车站编码
                }
                    // 记录查询
                    saveQueryRecord(-1);

                    
                    // The ticket screen gets the choices without a shift list, and the area may be
                    // null here.
                    Bundle argument = new Bundle();
                    argument.putSerializable("departureBusArea", departureBusArea);
                    argument.putSerializable("departureBusStation", departureBusStation);
                    argument.putSerializable("busDestination", busDestination);
                    argument.putString("startdate", startDate.getText().toString());
                    argument.putString("weekday", weekday.getText().toString());
                    Intent intent = new Intent(NewBusEntryActivity.this, NewBusQueryTicketActivity.class);
                    intent.putExtras(argument);
                    startActivity(intent);
                }
            }
        });
        // listview 的Item点击
        latestQueryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used both to read the item and as an index into queryRecords in
				// saveQueryRecord, so the adapter must list records in the same order as that
				// list.
				Map record = (Map) parent.getItemAtPosition(position);
				// Records may hold maps after a JSON reload or beans added in this session. asBean
				// turns either form into the bean type.
				departureBusStation = (NewBusStation) BeansUtil.asBean(record.get(KEY_DEPARTURE), NewBusStation.class);
				busDestination = (NewBusDestination) BeansUtil.asBean(record.get(KEY_DESTINATION), NewBusDestination.class);
				departureText.setText(departureBusStation.getName());
				selectDestination.setText(busDestination.getCnName());
				// Passing the position moves this record to the front instead of searching for a
				// duplicate. The list on screen is rebuilt at the next onResume.
				saveQueryRecord(position);
                Bundle argument = new Bundle();
                argument.putSerializable("departureBusArea", departureBusArea);
                argument.putSerializable("departureBusStation", departureBusStation);
                argument.putSerializable("busDestination", busDestination);
                // The date and weekday sent are the ones shown now, not the ones stored in the
                // record.
                argument.putString("startdate", startDate.getText().toString());
                argument.putString("weekday", weekday.getText().toString());
                Intent intent = new Intent(NewBusEntryActivity.this, NewBusQueryTicketActivity.class);
                intent.putExtras(argument);
                startActivity(intent);
				if (departureBusStation.toString().equals("张家港车站")){
					startPrompt.setVisibility(View.VISIBLE);
				}else {
					startPrompt.setVisibility(View.GONE);
				}
				
			}
		});
        //预先获取车站信息
        if (!UserSession.getInstance().isBusAreaReady()) {
            NewHttpDepartureGraber.getInstance().startGraber();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 记录查询
        String records = takeString(KEY_QUERYRECORDS);
        if (StringUtils.isNotBlank(records)) {
            // Gson parsing into a raw List turns every record, and its nested station and
            // destination, into LinkedTreeMap. That is why readers rebuild beans with
            // BeansUtil.asBean. A blank stored value leaves the current list in place.
            queryRecords = gson.fromJson(records, List.class);
        }
        // A new adapter on each resume shows any records saved while another screen was in front.
        NewBusQueryRecordAdapter recordAdapter = new NewBusQueryRecordAdapter(this, queryRecords);
        latestQueryListView.setAdapter(recordAdapter);
    }

    @Override
    public void showProgressDialog(String message, String buttonName, DialogInterface.OnClickListener l) {
        super.showProgressDialog(message, buttonName, l);
    }

    /**
     * Builds the trace-number request from the orderId and price read in onCreate. One Date
     * instance feeds both date fields so they describe the same moment: a day-level yyyyMMdd
     * string and a second-level yyyyMMddHHmmss string. The orderId is attached as the entity's
     * data, and reportBackContent reads it with getData() to pass on to the payment screen.
     */
    protected void makeBusOrderTnRequest() {
        Date date = new Date();
        RequestContentTemplate reqContent = new RequestContentTemplate();
        reqContent.appendBody(RequestBodyKey.BUS_KEY.order_no.name(), this.orderId);
        reqContent.appendBody(RequestBodyKey.BUS_KEY.order_amt.name(), this.price);
        reqContent.appendBody(RequestBodyKey.BUS_KEY.order_date.name(), DateUtil.formatDate(date, "yyyyMMdd"));
        reqContent.appendBody(RequestBodyKey.BUS_KEY.order_time.name(), DateUtil.formatDate(date, "yyyyMMddHHmmss"));
        reqContent.setRequestTicket(true);
        HttpRequestEntity httpRequestEntity
                = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, RequestCommand.BUS_COMMAND.BUS_ORDER_TN.getValue());
        httpRequestEntity.setRequestCode(requestOrderTn);
        httpRequestEntity.setData(orderId);
        httpAsyncTask = new HttpAsyncTask(this, this);
        httpAsyncTask.execute(httpRequestEntity);
    }

    /**
     * 车辆时刻查询
     */
    private void makeBusFrequencyRequest() {

        // Sends the departure code and name, the destination name and the trimmed date text. The
        // reply is handled in the busGetTimeRequest branch of reportBackContent.
        // departureBusStation and busDestination must both be non-null before this runs.
        RequestContentTemplate reqContent = new RequestContentTemplate();
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.AREACODE.name(), departureBusStation.getCode());
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.ONSTAION.name(), departureBusStation.getName());
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.OFFSTATION.name(), busDestination.getCnName());
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.STARTDATE.name(), startDate.getText().toString().trim());
        HttpRequestEntity httpRequestEntity
                = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.BUS_GET_TIME.getValue());
        httpRequestEntity.setRequestCode(busGetTimeRequest);
        httpAsyncTask = new HttpAsyncTask(this, this);
        httpAsyncTask.execute(httpRequestEntity);
    }

    //创建始发地窗口
    private void initDeparturePopupWindow() {

        // The wheel shows an array copied from the session's area list at build time. Because the
        // popup is built only once, later changes to that list do not reach this wheel.
        ArrayWheelAdapter busAreaWheelAdapter = new ArrayWheelAdapter(NewBusEntryActivity.this, UserSession.getInstance().getNewBusAreaList().toArray(new NewBusArea[]{}));
        busAreaWheelAdapter.setTextSize(20);

        LayoutInflater layoutInflater = getLayoutInflater();
        departurePopupWindowsRoot = layoutInflater.inflate(R.layout.bus_order_departure_popup, null);
        departurePopupWindowsRoot.setFocusable(true);
        departurePopupWindowsRoot.setFocusableInTouchMode(true);
        // 设置控件事件
        areaWheelView = (WheelView) departurePopupWindowsRoot.findViewById(R.id.bus_departure_area);
        areaWheelView.setViewAdapter(busAreaWheelAdapter);
        areaWheelView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        });
        // Each area change reloads the station wheel and resets it to the first station.
        areaWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                makeBusStationWheelView(newValue);
            }
        });

        stationWheelView = (WheelView) departurePopupWindowsRoot.findViewById(R.id.bus_departure_station);
        stationWheelView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        });

        // Fills the station wheel for the first area. This call has to come after stationWheelView
        // is assigned above, because makeBusStationWheelView uses that field.
        makeBusStationWheelView(0);

        Button departureSelectButton = (Button) departurePopupWindowsRoot.findViewById(R.id.departure_select_button);
        departureSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both indices come straight from the wheels and index into the session list and
                // into the chosen area's station list, matching how the two wheels were filled.
                int areaIndex = areaWheelView.getCurrentItem();
                int stationIndex = stationWheelView.getCurrentItem();
                departureBusArea = (NewBusArea) UserSession.getInstance().getNewBusAreaList().get(areaIndex);
                departureBusStation = departureBusArea.getBusStationList().get(stationIndex);
                
                if (departureBusStation != null) {
                    // 直接显示选择的车站
                    departureText.setText(departureBusStation.toString());
                    if (departureBusStation.toString().equals("张家港车站")){
						startPrompt.setVisibility(View.VISIBLE);

                    }else {
                    	startPrompt.setVisibility(View.GONE);
					}
                }
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });

        // Spans the full width at its content height and is focusable, so it takes input while
        // shown. A transparent background drawable is set on it.
        popup = new PopupWindow(departurePopupWindowsRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        // Restores the window opacity that the startStation handler lowered to 0.5.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popup != null) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    popup.dismiss();
                }
            }
        });
    }

    //创建始发地车站滚轮
    private void makeBusStationWheelView(int areaIndex) {
        // Rebuilds the adapter from the stations of the area at areaIndex. Example: moving the
        // area wheel to index 2 shows the third area's stations with the first one selected.
        ArrayWheelAdapter stationWheelAdapter = new ArrayWheelAdapter(NewBusEntryActivity.this, ((NewBusArea) UserSession.getInstance().getNewBusAreaList().get(areaIndex)).getBusStationList().toArray(new NewBusStation[]{}));
        stationWheelAdapter.setTextSize(20);
        stationWheelView.setViewAdapter(stationWheelAdapter);
        stationWheelView.setCurrentItem(0);    //设置默认显示选项
        stationWheelView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The date screen returns the weekday label and the date text.
        if (requestCode == requestBack && resultCode == RESULT_OK) {
            week = data.getStringExtra("week");
            choosedate = data.getStringExtra("choosedate");
            weekday.setText(week);
            startDate.setText(choosedate);
        }
        // Only a non-null destination replaces the current destination and its label.
        if(requestCode == 100 && resultCode == RESULT_OK && data != null){
            busDestination = (NewBusDestination)data.getSerializableExtra("busDestination");
            if(busDestination != null){
                selectDestination.setText(busDestination.getCnName());
            }
        }
    }

    /**
     * Moves the current search to the front of queryRecords and persists the list. With
     * deleteIndex -1 it first finds the first record whose departure name and getCnName value
     * match the current ones and uses that record's index. Any found record is removed before the
     * new one is inserted at index 0, and a fourth entry is then dropped. Example: [A, B, C] with
     * a repeat of B gives [B, A, C]; a new D gives [D, A, B, C] and then [D, A, B].
     */
    private void saveQueryRecord(int deleteIndex) {
        // 去除重复记录
        for (Map<String, Object> record : queryRecords) {
            // Records from the JSON parse in onResume hold LinkedTreeMap values; records added
            // since hold the bean objects.
            NewBusStation recordDeparture = (NewBusStation) BeansUtil.asBean(record.get(KEY_DEPARTURE), NewBusStation.class);
            NewBusDestination recordDestination = (NewBusDestination) BeansUtil.asBean(record.get(KEY_DESTINATION), NewBusDestination.class);
            // When a tapped record supplied its index, deleteIndex is not -1, so no record can
            // match and the loop never changes it.
            if (deleteIndex == -1 && recordDeparture.getName().equals(departureBusStation.getName()) && recordDestination.getCnName().equals(busDestination.getCnName())) {
                deleteIndex = queryRecords.indexOf(record);
                break;
            }
        }

        // The new record stores the displayed date and weekday plus the bean objects, which gson
        // serialises when the list is saved.
        Map<String, Object> queryRecord = new HashMap<>();

        //判断是不是张家港本地的车站
        if(departureBusStation == null){
        	departureBusStation = new NewBusStation();
			departureBusStation.setName(departureText.getText().toString());
			departureBusStation.setCode("01320500CCC");//张家港本地车站编码
        }
        queryRecord.put(KEY_WEEKDAY, weekday.getText().toString());
        queryRecord.put(KEY_STARTDATE, startDate.getText().toString());
        queryRecord.put(KEY_DEPARTURE, departureBusStation);
        queryRecord.put(KEY_DESTINATION, busDestination);

        // Removing first and then inserting at 0 keeps one entry per departure and destination
        // pair and moves that entry to the top.
        if (deleteIndex != -1) {
            queryRecords.remove(deleteIndex);
            queryRecords.add(0, queryRecord);
        } else {
            queryRecords.add(0, queryRecord);
        }
        // At most one entry can be over the limit here, since each call adds exactly one.
        if (queryRecords.size() > 3) {
            queryRecords.remove(3);
        }
        // The whole list is rewritten each time under KEY_QUERYRECORDS and read back in onResume.
        saveString(KEY_QUERYRECORDS, gson.toJson(queryRecords));
    }

    /**
     * Takes a View parameter so it can act as a layout click handler. It opens the information
     * screen.
     */
    public void checkHandle(View v) {
        Intent intent = new Intent(NewBusEntryActivity.this, NewInformationActivity.class);
        startActivity(intent);
    }

    /**
     * Same shape as checkHandle; opens the contacts screen.
     */
    public void contactsHandle(View v) {
        Intent intent = new Intent(NewBusEntryActivity.this, NewContactsActivity.class);
        startActivity(intent);
    }

    @Override
    public void reportBackContent(ResponseContentTamplate responseContent) {
        // On failure an alert is shown unless isNeedLogin reports that the reply needs a login, in
        // which case this method shows nothing.
        if (requestOrderTn.equals(responseContent.getResponseCode())) {
            HandleResult hr = super.processCommonContent(responseContent);
            if (hr.isFail()) {
                if (!super.isNeedLogin(responseContent)) {
                    showAlertDialog(hr.getMessage());
                }
            } else {
                Object body = responseContent.getBody();
                // A missing body, a body that is not a map or a missing trace_no all lead to the
                // same alert.
                if (body != null && body instanceof Map) {
                    // The payment screen gets the tn from this response body.
                    Object tnObject = ((Map) body).get("trace_no");
                    if(tnObject != null){
                        Intent intent = new Intent(NewBusEntryActivity.this, NewUPPayActivity.class);
                        intent.putExtra("style", "0");
                        intent.putExtra("tn", tnObject.toString());
                        // The order id here is the data attached in makeBusOrderTnRequest, not a
                        // value from the reply body.
                        intent.putExtra("orderId", (String) responseContent.getData());
                        startActivity(intent);
                    }else{
                        showAlertDialog("获取流水号失败，请稍后尝试。");
                    }
                } else {
                    showAlertDialog("获取流水号失败，请稍后尝试。");
                }
            }
        } else if (busGetTimeRequest.equals(responseContent.getResponseCode())) {
            HandleResult hr = super.processCommonContent(responseContent);
            if (hr.isFail()) {
                if (!super.isNeedLogin(responseContent)) {
                    showAlertDialog(hr.getMessage());
                }
            } else {
                Object body = responseContent.getBody();
                if (body != null && body instanceof List) {
                    // Only map entries are converted to NewBusShift through map2Bean; entries of
                    // any other type are skipped.
                    List busShiftJsonList = (List) body;
                    List<NewBusShift> busShiftList = new ArrayList();
                    for (Object busShiftJson : busShiftJsonList) {
                        if (busShiftJson instanceof Map) {
                            busShiftList.add((NewBusShift) BeansUtil.map2Bean((Map) busShiftJson, NewBusShift.class));
                        }
                    }
                    // An empty result stops here, so no record is saved and no screen opens.
                    if (busShiftList.isEmpty()) {
                        super.showToast(this, "未查到相关车次。", 2000);
                        return;
                    }
                    // 记录查询
                    saveQueryRecord(-1);
                    Bundle argument = new Bundle();
                    argument.putSerializable("departureBusArea", departureBusArea);
                    argument.putSerializable("departureBusStation", departureBusStation);
                    argument.putSerializable("busDestination", busDestination);
                    argument.putString("startdate", startDate.getText().toString());
                    argument.putString("weekday", week);
                    // The cast works because ArrayList is Serializable, so the ticket screen
                    // receives the parsed shifts directly.
                    argument.putSerializable("busShiftList", (Serializable) busShiftList);
                    Intent intent = new Intent(NewBusEntryActivity.this, NewBusQueryTicketActivity.class);
                    intent.putExtras(argument);
                    startActivity(intent);
                } else {
                    // A successful reply whose body is not a list gets only a toast.
                    super.showToast(this, "数据获取失败，请稍后重新尝试", 2000);
                }
            }
        }
    }


    /**
     * 自定义Dialog
     */
    private void showCustomDialog(int iconID, String msg, String leftButtonContent, View.OnClickListener leftListener, String rightButtonContent, View.OnClickListener rightListener) {
        // Passes null as the first argument of the base dialog and forwards the rest unchanged.
        super.showCustomDialog(null, iconID, msg, leftButtonContent, leftListener, rightButtonContent, rightListener);
    }

    @Override
    protected View getContentViewGroup() {
        // Inflated fresh on each call, with no parent view.
        return this.getLayoutInflater().inflate(R.layout.new_bus_entry, null);
    }

    @Override
    protected View getBindMenuView() {
        return this.userPhoto;
    }

}
