/*
 * Shows the bus shifts of one day, with a checkbox image marking the single selected row. The
 * selection is only an index: setSelectedIndex stores it and getView compares each position to it,
 * so the caller must call notifyDataSetChanged after setting it to redraw the checkboxes.
 * updateListView swaps in another day's list and clears the selection in the same step.
 * getSelectedItem returns the shift at the index, or null when nothing valid is selected.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.adapter.ISingleSelectedAdapter;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;

import java.util.List;

/**
 * 汽车班次列表，单选。
 */
public class NewBusShiftjAdapter extends BaseAdapter implements ISingleSelectedAdapter {
	private Context context;
	private List<NewBusShift> busShiftList;
	//选中的行，-1为未选
	private int selectedIndex = -1;

	public NewBusShiftjAdapter(List<NewBusShift> busShiftList, Context context) {
		this.busShiftList = busShiftList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return busShiftList == null ? 0 : busShiftList.size();
	}

	@Override
	public Object getItem(int position) {
		return busShiftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * -1 when nothing is selected, including right after updateListView.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public Object getSelectedItem() {
		// Guards against -1 and against a stale index; for example index 5 with a 3-item list
		// returns null.
		if (selectedIndex < 0 || selectedIndex >= getCount()) {
			return null;
		}
		return busShiftList.get(selectedIndex);
	}

	//换一天的班次，清除选择
	public void updateListView(List<NewBusShift> busShiftList) {
		this.busShiftList = busShiftList;
		// Clears the selection so that an index from the old list cannot point at a different
		// shift in the new one.
		this.selectedIndex = -1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bus_query_list_item, null);
			holder.shift = (TextView) view.findViewById(R.id.shift);
			holder.starttime = (TextView) view.findViewById(R.id.starttime);
			holder.onstation = (TextView) view.findViewById(R.id.onstation);
			holder.offstation = (TextView) view.findViewById(R.id.offstation);
			holder.availablenum = (TextView) view.findViewById(R.id.availablenum);
			holder.price = (TextView) view.findViewById(R.id.ticket_price);
			holder.selected = (ImageView) view.findViewById(R.id.image1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		NewBusShift busShift = busShiftList.get(position);
		holder.shift.setText(busShift.getShift());
		holder.starttime.setText(formatTime(busShift.getStarttime()));
		holder.onstation.setText(busShift.getOnstation());
		holder.offstation.setText(busShift.getOffstation());
		// A null count shows just the label "余票：", and a null price below shows just "￥", rather
		// than the text "null".
		holder.availablenum.setText("余票：" + (busShift.getAvailablenum() == null ? "" : busShift.getAvailablenum()));
		holder.price.setText("￥" + (busShift.getPrice() == null ? "" : busShift.getPrice()));
		// Uses the platform's checkbox drawables; the row whose position equals selectedIndex
		// shows checked.
		holder.selected.setImageResource(position == selectedIndex ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
		return view;
	}

	//HHmm显示为HH:mm
	private static String formatTime(String time) {
		if (time == null) {
			return "";
		}
		// Only a string of exactly four characters is split, so "0830" becomes "08:30", while
		// "830" or "08:30" is returned unchanged.
		if (time.length() == 4) {
			return time.substring(0, 2) + ":" + time.substring(2);
		}
		return time;
	}

	static class ViewHolder {
		TextView shift;
		TextView starttime;
		TextView onstation;
		TextView offstation;
		TextView availablenum;
		TextView price;
		ImageView selected;
	}
}
