/*
 * Renders a list of TaxiOrder records as rows of order history. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag, so view lookups happen only when a row is first
 * inflated. It then writes each shown field on every call, so nothing from a row's previous order
 * lingers. The order state drives both the status label, via orderStateConvert, and whether the
 * extra licence block is shown. The adapter keeps the caller's list, not a copy, so clearData and
 * outside changes act on the same list.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.entiry.TaxiOrder;

import java.util.List;

public class CallCarHistoryInfoAdapter extends BaseAdapter {

	private List<TaxiOrder> mTaxiOrdersList;
	private Context mContext;

	/**
	 * taxiOrdersList must be non-null, since getCount calls size() on it.
	 */
	public CallCarHistoryInfoAdapter(Context context,
			 List<TaxiOrder> taxiOrdersList) {
		this.mContext = context;
		this.mTaxiOrdersList = taxiOrdersList;
	}

	@Override
	public int getCount() {
		return mTaxiOrdersList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaxiOrdersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final TaxiOrder taxiOrder = (TaxiOrder) this.getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.history_info, null);
			holder.orderID = (TextView) convertView
					.findViewById(R.id.textViewOrderID);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.textViewStatus);
			holder.outset = (TextView) convertView
					.findViewById(R.id.textViewOutset);
			holder.dest = (TextView) convertView
					.findViewById(R.id.textViewDest);
            
			holder.layoutAdditionalInformation=(LinearLayout)convertView
					.findViewById(R.id.linearLayoutAdditionalInformation);
			
			holder.textViewLicense=(TextView)convertView
					.findViewById(R.id.textViewLicense);
			
			holder.textViewDriver=(TextView)convertView
					.findViewById(R.id.textViewDriver);
			
			holder.textViewEReady=(TextView)convertView
					.findViewById(R.id.textViewEReady);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The id is a double; truncating it before formatting shows 12345.0 as 12345 rather than
		// "12345.0".
		holder.orderID.setText(String.valueOf(Double.valueOf(taxiOrder.getOrderId()).intValue()));
		// TaxiOrder defaults its strings to "", so an unset field shows empty, also in a reused row.
		if(!"".equals(taxiOrder.getWaitedCarTime())){
			holder.orderTime.setText(taxiOrder.getWaitedCarTime());
		}else{
			holder.orderTime.setText("");
		}
		holder.orderStatus.setText(orderStateConvert(taxiOrder.getState()));
		if(!"".equals(taxiOrder.getPickupPlace())){
			holder.outset.setText(taxiOrder.getPickupPlace());
		}else{
			holder.outset.setText("");
		}
		if(!"".equals(taxiOrder.getDestination())){
			holder.dest.setText(taxiOrder.getDestination());
		}else{
			holder.dest.setText("");
		}
		
		if(!"".equals(taxiOrder.getCarNo())){
			holder.textViewLicense.setText(taxiOrder.getCarNo());
		}else{
			holder.textViewLicense.setText("");
		}
		
		// State 4 (done) shows the licence block and colours the status green. Every other state
		// hides the block and gives the status the layout's orange again.
		if(Double.valueOf(taxiOrder.getState()).intValue()==4){
			holder.layoutAdditionalInformation.setVisibility(View.VISIBLE);
			holder.orderStatus.setTextColor(Color.parseColor("#50a758"));
		}else{
			holder.layoutAdditionalInformation.setVisibility(View.GONE);
			holder.orderStatus.setTextColor(Color.parseColor("#e65100"));
		}
		return convertView;
	}
	
	/**
	 * The state is truncated, so 2.0 selects case 2; any state outside 0 to 5 keeps the empty
	 * string and the status shows blank.
	 */
	private String orderStateConvert(double orderState){
		String status = "";
		int state=(int)orderState;
		switch(state){
			case 0: status="调派中"; break;
			case 1: status="已调派"; break;
			case 2: status="已取消"; break;
			case 3: status="无供"; break;
			case 4: status="完成"; break;
			case 5: status="放空"; break;
		}
		return status;
	}
	
	/**
	 * Does not notify observers; a visible list redraws only after notifyDataSetChanged is called.
	 */
	public void clearData() {
		if (this.mTaxiOrdersList != null) {
			this.mTaxiOrdersList.clear();
		}

	}

	/**
	 * Caches a row's views; it is filled once when the row is inflated and read back from the tag
	 * afterwards.
	 */
	public final class ViewHolder {
		public TextView orderID;
		public TextView orderTime;
		public TextView orderStatus;
		public TextView outset;
		public TextView dest;
		
		public LinearLayout layoutAdditionalInformation;
		public TextView textViewLicense;
		public TextView textViewDriver;
		public TextView textViewEReady;
	}

}
