/*
 * Reads the departure station, destination, base calendar and day offset from the extras, works
 * out the travel date, and requests that day's shifts during onCreate. The reply is turned into
 * BusShift objects and shown in a list with a single selection. The order button passes the
 * selected shift to AddPassenger. If an extra is missing, the screen closes before any request is
 * made.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusDestination;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusShift;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusStation;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.adapter.NewBusShiftjAdapter;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 班次查询（旧版购票流程）：查询currentCalendar加dayIndex天的班次，选中班次后订票（AddPassenger）。
 */
public class BusQueryTicketActivity extends BaseActivity implements IContentReportor {

	private BusStation departureBusStation;
	private BusDestination busDestination;
	/**
	 * Worked out once in onCreate and used in both the header text and the request body.
	 */
	private String startdate; // yyyy-MM-dd
	private NewBusShiftjAdapter busShiftAdapter;
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_query_ticket);

		Bundle bundle = getIntent().getExtras();
		// If the bundle or any of the three required values is missing, the activity finishes. The
		// return stops the rest of onCreate from using null fields.
		if (bundle == null) {
			finish();
			return;
		}
		Calendar currentCalendar = (Calendar) bundle.getSerializable("currentCalendar");
		departureBusStation = (BusStation) bundle.getSerializable("departureBusStation");
		busDestination = (BusDestination) bundle.getSerializable("busDestination");
		if (currentCalendar == null || departureBusStation == null || busDestination == null) {
			finish();
			return;
		}
		// Bundle.getInt returns 0 when dayIndex is absent. The date is formatted as yyyy-MM-dd,
		// the form sent as STARTDATE.
		startdate = DateUtil.formatDate(DateUtil.dsDay_Date(currentCalendar.getTime(), bundle.getInt("dayIndex")),
				"yyyy-MM-dd");

		((TextView) findViewById(R.id.date)).setText(departureBusStation.getName() + " — "
				+ busDestination.getCnName() + "  " + startdate);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The adapter starts with no data until the reply fills it.
		busShiftAdapter = new NewBusShiftjAdapter(null, this);
		ListView listView = (ListView) findViewById(R.id.train_list);
		listView.setAdapter(busShiftAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected row again clears the selection to -1, and any other row
				// moves it. For example, with row 3 selected, tapping 3 gives -1 and tapping 5
				// gives 5.
				busShiftAdapter.setSelectedIndex(busShiftAdapter.getSelectedIndex() == position ? -1 : position);
				busShiftAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.order_ticket).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object busShift = busShiftAdapter.getSelectedItem();
				if (busShift == null) {
					showToast(BusQueryTicketActivity.this, "请选择车次。", 2000);
				} else {
					Intent intent = new Intent(BusQueryTicketActivity.this, AddPassenger.class);
					// This cast holds because reportBackContent fills the list only with BusShift
					// objects.
					intent.putExtra("busShift", (BusShift) busShift);
					startActivity(intent);
				}
			}
		});

		// The spinner is closed by processCommonContent when the reply arrives.
		showProgressDialog("正在查询，请稍后。");
		makeBusFrequencyRequest();
	}

	private void makeBusFrequencyRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// The station code goes as AREACODE, the station and destination names as ONSTAION and
		// OFFSTATION.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.AREACODE.name(), departureBusStation.getCode());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.ONSTAION.name(), departureBusStation.getName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.OFFSTATION.name(), busDestination.getCnName());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.STARTDATE.name(), startdate);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.BUS_GET_TIME.getValue());
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// No request code is checked: this screen sends only the shift query, so every reply is
		// treated as its answer.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			if (!super.isNeedLogin(responseContent)) {
				showAlertDialog(handleResult.getMessage(), null);
			}
			return;
		}
		Object body = responseContent.getBody();
		// A body that is not a list shows a toast and leaves the list unchanged.
		if (!(body instanceof List)) {
			showToast(this, "数据获取失败，请稍后重新尝试", 2000);
			return;
		}
		List<NewBusShift> busShiftList = new ArrayList<NewBusShift>();
		for (Object data : (List) body) {
			// Entries that are not maps are skipped without notice.
			if (data instanceof Map) {
				busShiftList.add((BusShift) BeansUtil.map2Bean((Map) data, BusShift.class));
			}
		}
		// The adapter is updated even with an empty list, and the empty case then gets a toast.
		busShiftAdapter.updateListView(busShiftList);
		if (busShiftList.isEmpty()) {
			showToast(this, "未查到相关车次。", 2000);
		}
	}
}
