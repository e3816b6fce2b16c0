/*
 * Shows the purchased passengers after payment, one row each with name, ticket type and price.
 * Rows reuse views through a ViewHolder stored as the view's tag.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;

import java.util.List;

/**
 * 购票成功页的乘车人列表：姓名、票种、票价。
 */
public class NewBusPaySucessPassengerAdapter extends BaseAdapter {
	private Context context;
	private List<NewBusPassenger> busPassengerList;

	public NewBusPaySucessPassengerAdapter(List<NewBusPassenger> busPassengerList, Context context) {
		this.busPassengerList = busPassengerList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view rather than an error.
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
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied.
			view = LayoutInflater.from(context).inflate(R.layout.new_bus_pay_sucess_item, null);
			holder.name = (TextView) view.findViewById(R.id.passenger_name);
			holder.ticketType = (TextView) view.findViewById(R.id.ticket_type_name);
			holder.price = (TextView) view.findViewById(R.id.ticket_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		NewBusPassenger busPassenger = busPassengerList.get(position);
		holder.name.setText(busPassenger.getName());
		// Only "0" means a full ticket; any other value, including null, shows a half ticket, so
		// "1" gives 半票.
		holder.ticketType.setText("0".equals(busPassenger.getPassengertype()) ? "全票" : "半票");
		// A missing price leaves the cell empty; otherwise the yuan sign is prefixed, so 25.5
		// shows as ￥25.5.
		holder.price.setText(busPassenger.getPrice() == null ? "" : "￥" + busPassenger.getPrice());
		return view;
	}

	static class ViewHolder {
		TextView name;
		TextView ticketType;
		TextView price;
	}
}
