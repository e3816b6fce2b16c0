/*
 * Lists passengers with one icon per row whose meaning depends on a mode flag: in select mode a
 * checkbox showing whether the row's position is in selectedIndexes, in edit mode an edit icon.
 * The toggle and mode methods only change state; rows redraw only after the caller calls
 * notifyDataSetChanged.
 */
package com.zalneno.smartcity.zjg.my12345.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusPassenger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 乘车人选择列表：选择状态下点击勾选/取消，编辑状态下点击进入修改。
 */
public class BusPassengerAdapter extends BaseAdapter {
	private Context context;
	private List<BusPassenger> busPassengerList;
	/**
	 * Holds row positions, not passengers, so a tick stays at its position if the list is
	 * reordered or shrinks.
	 */
	private Set<Integer> selectedIndexes = new HashSet<Integer>();
	private boolean editState = false;

	public BusPassengerAdapter(List<BusPassenger> busPassengerList, Context context) {
		this.busPassengerList = busPassengerList;
		this.context = context;
	}

	public boolean isSelectState() {
		return !editState;
	}

	public boolean isEditaState() {
		return editState;
	}

	public void enableSelectState() {
		editState = false;
	}

	public void enableEditaState() {
		editState = true;
	}

	/**
	 * remove returns false only when the index was absent, and only then is it added: 3 absent is
	 * added, a second call removes it.
	 */
	public void togleSelectedIndex(int index) {
		if (!selectedIndexes.remove(index)) {
			selectedIndexes.add(index);
		}
	}

	public void addSelectedIndex(int index) {
		selectedIndexes.add(index);
	}

	@Override
	public int getCount() {
		return busPassengerList == null ? 0 : busPassengerList.size();
	}

	@Override
	public Object getItem(int position) {
		return busPassengerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.add_passenger_list_item, null);
		}
		BusPassenger busPassenger = busPassengerList.get(position);
		((TextView) view.findViewById(R.id.passenger_name)).setText(busPassenger.getName()
				+ ("0".equals(busPassenger.getPassengertype()) ? "（全票）" : "（半票）"));
		ImageView selectedIcon = (ImageView) view.findViewById(R.id.selected_icon);
		// Edit mode ignores selectedIndexes without clearing it, so earlier ticks reappear in
		// select mode.
		if (editState) {
			selectedIcon.setImageResource(android.R.drawable.ic_menu_edit);
		} else {
			selectedIcon.setImageResource(selectedIndexes.contains(position) ? android.R.drawable.checkbox_on_background
					: android.R.drawable.checkbox_off_background);
		}
		return view;
	}
}
