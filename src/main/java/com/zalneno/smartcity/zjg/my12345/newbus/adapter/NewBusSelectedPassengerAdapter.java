/*
 * Lists the passengers picked for an order, one row each with the name, a full/half ticket radio
 * group, the row's price and a delete icon. A radio change writes "0" or "1" into that passenger's
 * passengertype and redraws the row price. Delete removes the passenger from the list passed to
 * the constructor, so the caller's list shrinks too. After either change the host NewAddPassenger
 * recounts the total through notifyCountTotalprice. Call setPrice and setHalfPrice before rows are
 * drawn, or every row shows only "￥".
 */
package com.zalneno.smartcity.zjg.my12345.newbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewAddPassenger;

import java.util.List;

/**
 * 订单中已选的乘车人：每行可选全票或半票，可移除；票种变化或移除后更新总价。
 * 票种写入乘车人的passengertype（"0"全票，"1"半票），总价按它计算。
 */
public class NewBusSelectedPassengerAdapter extends BaseAdapter {
	/**
	 * Value of passengertype that selects the full radio button and the full price; any other
	 * value, including null, counts as half.
	 */
	private static final String FULL_TICKET = "0";
	private static final String HALF_TICKET = "1";

	private Context context;
	private List<NewBusPassenger> busPassengerList;
	/**
	 * Stays null until setPrice is called; ticketPrice then shows an empty amount.
	 */
	private String price;// 全价
	private String halfPrice;// 半价

	public NewBusSelectedPassengerAdapter(List<NewBusPassenger> busPassengerList, Context context) {
		this.busPassengerList = busPassengerList;
		this.context = context;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setHalfPrice(String halfPrice) {
		this.halfPrice = halfPrice;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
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
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.new_bus_selected_passenger_item, null);
			holder.name = (TextView) view.findViewById(R.id.passenger_name);
			holder.ticketType = (RadioGroup) view.findViewById(R.id.ticket_type);
			holder.price = (TextView) view.findViewById(R.id.ticket_price);
			holder.delete = (ImageView) view.findViewById(R.id.deleted);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final NewBusPassenger busPassenger = busPassengerList.get(position);
		holder.name.setText(busPassenger.getName());
		//复用的行先去掉监听，再设置票种
		holder.ticketType.setOnCheckedChangeListener(null);
		// "0" checks the full button and anything else checks the half one, so a null type shows
		// half, matching the half price ticketPrice picks for it.
		holder.ticketType.check(FULL_TICKET.equals(busPassenger.getPassengertype()) ? R.id.ticket_type_all
				: R.id.ticket_type_half);
		holder.price.setText(ticketPrice(busPassenger));
		// Set again on every bind so the listener holds this row's current passenger rather than
		// the one the recycled view showed before.
		holder.ticketType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				busPassenger.setPassengertype(checkedId == R.id.ticket_type_all ? FULL_TICKET : HALF_TICKET);
				holder.price.setText(ticketPrice(busPassenger));
				notifyTotalPrice();
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by object, not by position, so it still hits the right passenger if
				// positions shifted since this row was bound.
				busPassengerList.remove(busPassenger);
				notifyDataSetChanged();
				notifyTotalPrice();
			}
		});
		return view;
	}

	/**
	 * Picks the price by ticket type; for example type "0" with price "25" gives "￥25", type "1"
	 * with halfPrice "12.5" gives "￥12.5", and an unset price gives just "￥".
	 */
	private String ticketPrice(NewBusPassenger busPassenger) {
		String ticketPrice = FULL_TICKET.equals(busPassenger.getPassengertype()) ? price : halfPrice;
		return "￥" + (ticketPrice == null ? "" : ticketPrice);
	}

	//乘车人全部移除后隐藏总价
	private void notifyTotalPrice() {
		// Only a NewAddPassenger host is told to recount; any other Context gets no total update.
		if (context instanceof NewAddPassenger) {
			((NewAddPassenger) context).notifyCountTotalprice();
		}
		// Only a host that is an Activity can have its total_price__rel view looked up and hidden.
		if (busPassengerList.isEmpty() && context instanceof Activity) {
			View totalPriceRel = ((Activity) context).findViewById(R.id.total_price__rel);
			if (totalPriceRel != null) {
				totalPriceRel.setVisibility(View.INVISIBLE);
			}
		}
	}

	static class ViewHolder {
		TextView name;
		RadioGroup ticketType;
		TextView price;
		ImageView delete;
	}
}
