/*
 * Shows the chosen passengers with fare type, price and a delete button. Prices come from the bus
 * shift of the hosting AddPassenger activity. Deleting removes the passenger from the very list
 * passed to the constructor, redraws, and has the activity recompute the total.
 */
package com.zalneno.smartcity.zjg.my12345.bus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusPassenger;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusShift;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddPassenger;

import java.util.List;

/**
 * 已选乘车人：票种（乘车人的passengertype，"0"全票）、票价，可移除；移除后更新总价。
 */
public class BusPassengerTicketAdapter extends BaseAdapter {
	private Context context;
	private List<BusPassenger> busPassengerList;

	public BusPassengerTicketAdapter(List<BusPassenger> busPassengerList, Context context) {
		this.busPassengerList = busPassengerList;
		this.context = context;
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
			view = LayoutInflater.from(context).inflate(R.layout.bus_selected_passenger_list_item, null);
		}
		final BusPassenger busPassenger = busPassengerList.get(position);
		boolean full = "0".equals(busPassenger.getPassengertype());
		((TextView) view.findViewById(R.id.passenger_name)).setText(busPassenger.getName());
		((TextView) view.findViewById(R.id.tick_type)).setText(full ? "全票" : "半票");
		String price = null;
		// Any other context leaves price null, shown as the currency sign alone.
		if (context instanceof AddPassenger) {
			BusShift busShift = ((AddPassenger) context).getBusShift();
			price = full ? busShift.getPrice() : busShift.getHalfprice();
		}
		((TextView) view.findViewById(R.id.ticket_price)).setText("￥" + (price == null ? "" : price));
		// A new listener is set on every bind, replacing the one a recycled row carried, so the
		// button always removes the passenger now shown in that row.
		view.findViewById(R.id.deleted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// List.remove(Object) drops the first element equal to busPassenger.
				busPassengerList.remove(busPassenger);
				notifyDataSetChanged();
				removed();
			}
		});
		return view;
	}

	//更新总价；全部移除后隐藏提交栏
	private void removed() {
		if (context instanceof AddPassenger) {
			((AddPassenger) context).notifyCountTotalprice();
		}
		// INVISIBLE hides the bar but keeps its space in the layout; the null check covers an
		// activity without that view.
		if (busPassengerList.isEmpty() && context instanceof Activity) {
			View submitBar = ((Activity) context).findViewById(R.id.submit_order_button_rel);
			if (submitBar != null) {
				submitBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
