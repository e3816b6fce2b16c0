/*
 * A list adapter that shows one line of text per item and highlights at most one chosen row. The
 * public constructor fixes the department row layout and text view; subclasses pass their own
 * layout and text id to the protected constructor and override getText to turn an item into its
 * line. getView and getSelectedItem both read the position set from outside.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Department;
import com.zalneno.smartcity.zjg.my12345.common.adapter.ISingleSelectedAdapter;

import java.util.List;

/**
 * 科室列表适配器：标记点选的科室
 */
public class DeptListAdapter extends BaseAdapter implements ISingleSelectedAdapter {

	private Context context;
	private List<?> items;
	private int layout;
	private int textId;
	/**
	 * -1 means nothing chosen; setSelectedPosition doesn't redraw, so the caller has to call
	 * notifyDataSetChanged for the highlight to move.
	 */
	private int selectedPosition = -1;

	public DeptListAdapter(Context context, List<Department> depts) {
		this(context, depts, R.layout.appt_dept_list_item, R.id.dept_name);
	}

	/** 同样单选标记的列表：每行一段文字 */
	protected DeptListAdapter(Context context, List<?> items, int layout, int textId) {
		this.context = context;
		this.items = items;
		this.layout = layout;
		this.textId = textId;
	}

	protected String getText(Object item) {
		return ((Department) item).getDepartName();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public Object getSelectedItem() {
		// Out-of-range positions, -1 included, give null instead of an exception.
		return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layout, null);
		}
		((TextView) view.findViewById(textId)).setText(getText(items.get(position)));
		// Both branches set the background because a recycled row keeps whatever background it had
		// last.
		if (position == selectedPosition) {
			view.setBackgroundResource(R.color.selection);
		} else {
			view.setBackgroundResource(R.drawable.appt_listview_background);
		}
		return view;
	}
}
