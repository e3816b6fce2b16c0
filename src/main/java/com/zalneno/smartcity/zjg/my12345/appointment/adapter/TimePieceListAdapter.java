package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.TimePiece;
import com.zalneno.smartcity.zjg.my12345.common.adapter.ISingleSelectedAdapter;

import java.util.List;

/**
 * 门诊时间段列表适配器：单选
 */
public class TimePieceListAdapter extends BaseAdapter implements ISingleSelectedAdapter {

	private Context context;
	private List<TimePiece> pieces;
	private int selectedPosition = -1;

	public TimePieceListAdapter(Context context, List<TimePiece> pieces) {
		this.context = context;
		this.pieces = pieces;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public Object getSelectedItem() {
		return selectedPosition >= 0 && selectedPosition < pieces.size() ? pieces.get(selectedPosition) : null;
	}

	@Override
	public int getCount() {
		return pieces.size();
	}

	@Override
	public Object getItem(int position) {
		return pieces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.appt_doctor_timepiece_list_item, null);
		}
		TimePiece piece = pieces.get(position);
		((TextView) view.findViewById(R.id.time_name)).setText(piece.getBeginTime() + "-" + piece.getEndTime());
		if (position == selectedPosition) {
			view.setBackgroundResource(R.color.selection);
		} else {
			view.setBackgroundResource(R.drawable.appt_listview_background);
		}
		return view;
	}
}
