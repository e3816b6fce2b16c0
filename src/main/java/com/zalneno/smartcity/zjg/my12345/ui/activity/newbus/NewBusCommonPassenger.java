/*
 * Manages the bus passenger list. It fetches passengers from the server, lets the user tick
 * several, and returns the ticked ones to the caller. Selection is tracked by passengerid in
 * selectedIds and mirrored into the shared CommonVar.busPassengerSelectedList after every change,
 * so the mirror holds full passenger objects in server order. The fetch and delete requests share
 * one callback, reportBackContent, which routes by request code; every delete, add or edit ends
 * with a fresh fetch. The back button, system back and the confirm button all leave through
 * returnSelectedPassengers.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.CommonVar;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.common.contants.ResponseBodyKey;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.DelSlideListView;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnDeleteListioner;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnEditListioner;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddNewPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.EditPassenger;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用乘车人：可勾选多个乘车人，确定（或返回）时以Contants.BUS.passenger返回勾选的乘车人列表；
 * 勾选的乘车人同时记在CommonVar.busPassengerSelectedList中，再次进入时按passengerid恢复勾选。
 * 新增、编辑乘车人后重新获取列表；侧滑或点击“编辑”显示行的编辑、删除按钮。
 */
@SuppressWarnings("unchecked")
public class NewBusCommonPassenger extends BaseActivity implements IContentReportor, OnDeleteListioner, OnEditListioner {

	/**
	 * Request codes attached to each HttpRequestEntity and matched against the response code, so
	 * the shared callback can tell a fetch from a delete.
	 */
	private static final String GET_PASSENGER_REQUEST = "GET_PASSENGER_REQUEST";
	private static final String DELETE_PASSENGER_REQUEST = "DELETE_PASSENGER_REQUEST";
	// 新增、编辑乘车人的请求码
	private static final int REQUEST_PASSENGER_CHANGED = 100;

	private DelSlideListView passengerListView;
	private View noPassengerView;
	private Button rightTopButton;
	private PassengerAdapter adapter;
	/**
	 * Holds only the most recent task; each new request replaces it.
	 */
	private HttpAsyncTask httpAsyncTask;

	// 服务器返回的乘车人，未获取到时为null
	private List<NewBusPassenger> passengers;
	// 已勾选乘车人的passengerid
	private List<String> selectedIds = new ArrayList<String>();
	// 是否显示所有行的编辑、删除按钮
	private boolean editState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_bus_common_passenger);

		TextView title = (TextView) findViewById(R.id.date);
		title.setText("常用乘车人");
		passengerListView = (DelSlideListView) findViewById(R.id.history_patients);
		noPassengerView = findViewById(R.id.bus_no_common_patients_icon);
		rightTopButton = (Button) findViewById(R.id.cancel_button);

		// The ticks are seeded from the shared list. Entries that are not passengers, or that have
		// no passengerid, are skipped.
		for (Object selected : CommonVar.busPassengerSelectedList) {
			if (selected instanceof NewBusPassenger && ((NewBusPassenger) selected).getPassengerid() != null) {
				selectedIds.add(((NewBusPassenger) selected).getPassengerid());
			}
		}

		adapter = new PassengerAdapter();
		adapter.setOnDeleteListioner(this);
		adapter.setOnEditListioner(this);
		passengerListView.setAdapter(adapter);
		passengerListView.setDeleteListioner(this);
		passengerListView.setEnableSlide(true);
		passengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row taps are ignored in edit state, so the edit and delete buttons can be used
				// without changing the selection.
				if (!editState) {
					toggleSelected(position);
				}
			}
		});

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelectedPassengers();
			}
		});

		rightTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button enters and leaves edit state; setEditState sets its label.
				setEditState(!editState);
			}
		});

		findViewById(R.id.appt_add_patient_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewBusCommonPassenger.this, AddNewPassenger.class);
				startActivityForResult(intent, REQUEST_PASSENGER_CHANGED);
			}
		});

		findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelectedPassengers();
			}
		});

		showProgressDialog("正在获取乘车人，请稍后。");
		makeGetPassengerRequest();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through finish in
		// returnSelectedPassengers, always with RESULT_OK.
		returnSelectedPassengers();
	}

	/**
	 * 返回勾选的乘车人（列表未获取到时返回进入时已选的乘车人）
	 */
	private void returnSelectedPassengers() {
		ArrayList<NewBusPassenger> selected = new ArrayList<NewBusPassenger>();
		// The selection is rebuilt from passengers only after a successful fetch. Before that,
		// selectedIds has not been checked against the server, so the shared list is returned as
		// it was on entry.
		if (passengers != null) {
			selected.addAll(getSelectedPassengers());
			syncCommonVar();
		} else {
			for (Object passenger : CommonVar.busPassengerSelectedList) {
				if (passenger instanceof NewBusPassenger) {
					selected.add((NewBusPassenger) passenger);
				}
			}
		}
		Intent intent = new Intent();
		// The list goes in as a serializable ArrayList extra, so NewBusPassenger must be
		// serializable for the intent to carry it.
		intent.putExtra(Contants.BUS.passenger.name(), selected);
		setResult(RESULT_OK, intent);
		finish();
	}

	private List<NewBusPassenger> getSelectedPassengers() {
		// Walks passengers rather than selectedIds, so the result follows server order rather than
		// tick order, and ids with no matching passenger are dropped.
		List<NewBusPassenger> selected = new ArrayList<NewBusPassenger>();
		if (passengers != null) {
			for (NewBusPassenger passenger : passengers) {
				if (selectedIds.contains(passenger.getPassengerid())) {
					selected.add(passenger);
				}
			}
		}
		return selected;
	}

	private void syncCommonVar() {
		// The shared list is cleared and refilled in place, so any other holder of a reference to
		// it sees the new selection.
		CommonVar.busPassengerSelectedList.clear();
		CommonVar.busPassengerSelectedList.addAll(getSelectedPassengers());
	}

	private void toggleSelected(int position) {
		// Ignores taps that arrive before the first fetch and positions outside the list.
		if (passengers == null || position < 0 || position >= passengers.size()) {
			return;
		}
		String passengerid = passengers.get(position).getPassengerid();
		if (selectedIds.contains(passengerid)) {
			// remove(Object) drops the id by value. An id is added only when it is absent, so
			// duplicates never build up.
			selectedIds.remove(passengerid);
		} else {
			selectedIds.add(passengerid);
		}
		syncCommonVar();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 编辑状态显示所有行的编辑、删除按钮，按钮文字为“取消”；普通状态可侧滑显示单行按钮
	 */
	private void setEditState(boolean edit) {
		editState = edit;
		if (edit) {
			rightTopButton.setText("取消");
			// Sliding is turned off while every row is open, so a swipe cannot close one row out
			// of the shared edit state.
			passengerListView.setEnableSlide(false);
			passengerListView.showAllSlideItem();
		} else {
			rightTopButton.setText("编辑");
			passengerListView.setEnableSlide(true);
			passengerListView.hiddenAllSlideItem();
		}
	}

	private void updateView() {
		// An empty or missing list also leaves edit state, because the button that would cancel it
		// is hidden.
		if (passengers == null || passengers.isEmpty()) {
			passengerListView.setVisibility(View.GONE);
			noPassengerView.setVisibility(View.VISIBLE);
			rightTopButton.setVisibility(View.GONE);
			setEditState(false);
		} else {
			passengerListView.setVisibility(View.VISIBLE);
			noPassengerView.setVisibility(View.GONE);
			rightTopButton.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	private void makeGetPassengerRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// Every fetch sends curpage "-1" and an empty name, with the request ticket flag set.
		reqContent.appendBody(RequestBodyKey.BUS_KEY.curpage.name(), "-1");
		reqContent.appendBody(RequestBodyKey.BUS_KEY.name.name(), "");
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_GET_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(GET_PASSENGER_REQUEST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	private void makeDeletePassengerRequest(NewBusPassenger passenger) {
		Map<String, Object> passengerMap = new LinkedHashMap<String, Object>();
		// Only the id goes into the map, which is sent under the same passenger key that results
		// are returned under.
		passengerMap.put("passengerid", passenger.getPassengerid());
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.BUS.passenger.name(), passengerMap);
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_DELETE_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(DELETE_PASSENGER_REQUEST);
		// The id is attached as the entity's data; reportBackContent reads it back through getData
		// and removes it from selectedIds.
		httpRequestEntity.setData(passenger.getPassengerid());
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (GET_PASSENGER_REQUEST.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				// A failure that needs login shows no alert here; other failures show the server
				// message. passengers is left as it was.
				if (!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage());
				}
				return;
			}
			Object passengerList = responseContent.getInMapBody(ResponseBodyKey.BUS_KEY.passengerList.name());
			// A payload that is not a list counts as a failure and keeps the previous passengers.
			if (!(passengerList instanceof List)) {
				showAlertDialog("获取乘车人失败，请稍后尝试。");
				return;
			}
			List<NewBusPassenger> newPassengers = new ArrayList<NewBusPassenger>();
			List<String> ids = new ArrayList<String>();
			// Entries that are not maps, fail conversion, or have no passengerid are skipped.
			// Their ids are collected to prune the selection.
			for (Object obj : (List) passengerList) {
				if (obj instanceof Map) {
					NewBusPassenger passenger = (NewBusPassenger) BeansUtil.map2Bean((Map) obj, NewBusPassenger.class);
					if (passenger != null && passenger.getPassengerid() != null) {
						newPassengers.add(passenger);
						ids.add(passenger.getPassengerid());
					}
				}
			}
			passengers = newPassengers;
			// 已不存在的乘车人不再勾选
			selectedIds.retainAll(ids);
			// The sync runs after pruning, so the shared list also loses passengers that no longer
			// exist.
			syncCommonVar();
			updateView();
		} else if (DELETE_PASSENGER_REQUEST.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				if (!super.isNeedLogin(responseContent)) {
					showAlertDialog(handleResult.getMessage());
				}
			} else {
				// The id is unselected before the refetch, so the deleted passenger is not
				// returned even if the refetch fails.
				selectedIds.remove(responseContent.getData());
				passengerListView.deleteItem();
				showProgressDialog("正在刷新乘车人，请稍后。");
				makeGetPassengerRequest();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the add or edit page triggers a refetch. Cancelling leaves the list
		// and the edit state unchanged.
		if (requestCode == REQUEST_PASSENGER_CHANGED && resultCode == RESULT_OK) {
			setEditState(false);
			showProgressDialog("正在刷新乘车人，请稍后。");
			makeGetPassengerRequest();
		}
	}

	@Override
	public boolean isCandelete(int position) {
		// Every row may be deleted, and isCanedit likewise allows every row to be edited.
		return true;
	}

	@Override
	public void onDelete(int index) {
		// Out-of-range indexes are ignored. Otherwise the delete request is sent, and the list
		// changes only after the server confirms.
		if (passengers != null && index >= 0 && index < passengers.size()) {
			showProgressDialog("正在删除乘车人，请稍后。");
			makeDeletePassengerRequest(passengers.get(index));
		}
	}

	@Override
	public void onBack() {
	}

	@Override
	public boolean isCanedit(int position) {
		return true;
	}

	@Override
	public void onEdit(int index) {
		if (passengers != null && index >= 0 && index < passengers.size()) {
			Intent intent = new Intent(this, EditPassenger.class);
			// The passenger object goes to the edit page under "busPassenger". Changes reach this
			// list only through the refetch in onActivityResult.
			intent.putExtra("busPassenger", passengers.get(index));
			startActivityForResult(intent, REQUEST_PASSENGER_CHANGED);
		}
	}

	private class PassengerAdapter extends BaseAdapter {

		private OnDeleteListioner mOnDeleteListioner;
		private OnEditListioner mOnEditListioner;

		public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
			this.mOnDeleteListioner = mOnDeleteListioner;
		}

		public void setOnEditListioner(OnEditListioner mOnEditListioner) {
			this.mOnEditListioner = mOnEditListioner;
		}

		@Override
		public int getCount() {
			// The count is zero until the first fetch succeeds, so getItem and getView are never
			// asked for rows while passengers is null.
			return passengers == null ? 0 : passengers.size();
		}

		@Override
		public Object getItem(int position) {
			return passengers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewItemHolder holder;
			if (convertView == null) {
				// A row is inflated once and its child views are cached in a ViewItemHolder tag,
				// so recycled rows skip findViewById.
				convertView = LayoutInflater.from(NewBusCommonPassenger.this).inflate(R.layout.new_bus_passenger_item, null);
				holder = new ViewItemHolder();
				holder.passengerName = (TextView) convertView.findViewById(R.id.passenger_Name);
				holder.passengerType = (TextView) convertView.findViewById(R.id.passenger_type);
				holder.passengerIdNo = (TextView) convertView.findViewById(R.id.passenger_id_no);
				holder.passengerPhoneNo = (TextView) convertView.findViewById(R.id.passenger_phone_no);
				holder.selectedIcon = convertView.findViewById(R.id.selected_a);
				holder.editButton = (Button) convertView.findViewById(R.id.edited);
				holder.deleteButton = (Button) convertView.findViewById(R.id.deleted);
				convertView.setTag(holder);
			} else {
				holder = (ViewItemHolder) convertView.getTag();
			}
			NewBusPassenger passenger = passengers.get(position);
			holder.passengerName.setText(passenger.getName());
			// Any passenger type other than TICKET_TYPE_FULL is shown as half ticket.
			holder.passengerType.setText(AddNewPassenger.TICKET_TYPE_FULL.equals(passenger.getPassengertype()) ? "全票" : "半票");
			holder.passengerIdNo.setText("身份证：" + maskCardnum(passenger.getCardnum()));
			String phone = passenger.getPhonenumber();
			if (phone == null || phone.length() == 0) {
				holder.passengerPhoneNo.setVisibility(View.GONE);
			} else {
				// Example: an 11-digit number such as 12345678901 is shown as 123*****901. Text
				// without eleven consecutive digits is shown unmasked.
				holder.passengerPhoneNo.setVisibility(View.VISIBLE);
				// 隐藏手机号码中间五位
				holder.passengerPhoneNo.setText("手机：" + phone.replaceAll("(\\d{3})(\\d{5})(\\d{3})", "$1*****$3"));
			}
			holder.selectedIcon.setVisibility(selectedIds.contains(passenger.getPassengerid()) ? View.VISIBLE : View.INVISIBLE);
			// Listeners are rebound on every call because a recycled row may now show a different
			// position.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnEditListioner != null) {
						mOnEditListioner.onEdit(position);
					}
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnDeleteListioner != null) {
						mOnDeleteListioner.onDelete(position);
					}
				}
			});
			return convertView;
		}

		/**
		 * 隐藏身份证号码中间的出生日期
		 */
		private String maskCardnum(String cardnum) {
			if (cardnum == null) {
				return "";
			}
			if (cardnum.length() == 18) {
				// Example: an 18-character number keeps its first six and last four characters,
				// with eight asterisks between them. Any other length is shown unchanged.
				return cardnum.substring(0, 6) + "********" + cardnum.substring(14);
			}
			return cardnum;
		}
	}

	/**
	 * Per-row cache of child views, stored as the row's tag by getView.
	 */
	class ViewItemHolder {
		TextView passengerName;
		TextView passengerType;
		TextView passengerIdNo;
		TextView passengerPhoneNo;
		View selectedIcon;
		Button editButton;
		Button deleteButton;
	}
}
