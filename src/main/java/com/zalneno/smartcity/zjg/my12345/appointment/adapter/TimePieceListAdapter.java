/*
 * Reuses the single-choice list with the time-piece row layout, showing each TimePiece as begin
 * and end joined by a dash, so 08:00 and 08:30 give 08:00-08:30.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.TimePiece;

import java.util.List;

/**
 * 门诊时间段列表适配器：单选
 */
public class TimePieceListAdapter extends DeptListAdapter {

	public TimePieceListAdapter(Context context, List<TimePiece> pieces) {
		super(context, pieces, R.layout.appt_doctor_timepiece_list_item, R.id.time_name);
	}

	@Override
	protected String getText(Object item) {
		TimePiece piece = (TimePiece) item;
		return piece.getBeginTime() + "-" + piece.getEndTime();
	}
}
