/*
 * Lists recent bus searches as a departure name and a destination name. Each record is a map, and
 * each of its values may be an entity or a Map parsed from JSON. The helper methods read the name
 * from either form. A missing or unrecognised value shows as an empty string rather than failing.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusStation;

import java.util.List;
import java.util.Map;

/**
 * 汽车票最近查询记录。记录中的始发站、目的地可能是实体类，也可能是JSON解析出的Map。
 */
public class NewBusQueryRecordAdapter extends BaseAdapter {
	//与NewBusEntryActivity保存记录时的key一致
	private static final String KEY_DEPARTURE = "KEY_DEPARTURE";
	/**
	 * Looked up in each record map; if the key is missing, get returns null and the row shows an
	 * empty name.
	 */
	private static final String KEY_DESTINATION = "KEY_DESTINATION";

	private Context context;
	/**
	 * A null list is allowed and shows no rows.
	 */
	private List<Map<String, Object>> records;

	public NewBusQueryRecordAdapter(Context context, List<Map<String, Object>> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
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
			// Inflated with a null parent, and holder lookups happen only once per new row.
			view = LayoutInflater.from(context).inflate(R.layout.bus_latest_query_list_item, null);
			holder.departure = (TextView) view.findViewById(R.id.select_start_station);
			holder.destination = (TextView) view.findViewById(R.id.query_record);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map<String, Object> record = records.get(position);
		holder.departure.setText(departureName(record.get(KEY_DEPARTURE)));
		holder.destination.setText(destinationName(record.get(KEY_DESTINATION)));
		return view;
	}

	/**
	 * Checks the entity type first; for a Map, the "name" entry is used, so {name:"S"} shows S.
	 */
	private static String departureName(Object departure) {
		if (departure instanceof NewBusStation) {
			return ((NewBusStation) departure).getName();
		}
		if (departure instanceof Map) {
			return text(((Map<?, ?>) departure).get("name"));
		}
		return "";
	}

	/**
	 * Same as departure, but uses getCnName or the "cnName" key.
	 */
	private static String destinationName(Object destination) {
		if (destination instanceof NewBusDestination) {
			return ((NewBusDestination) destination).getCnName();
		}
		if (destination instanceof Map) {
			return text(((Map<?, ?>) destination).get("cnName"));
		}
		return "";
	}

	/**
	 * Returns "" for null, unlike NewHttpDepartureGraber's text, which keeps null.
	 */
	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	static class ViewHolder {
		TextView departure;
		TextView destination;
	}
}
