/*
 * Adds nothing to NewBusQueryRecordAdapter; it passes the context and record maps straight to the
 * parent constructor.
 */
package com.zalneno.smartcity.zjg.my12345.bus.adapter;

import android.content.Context;

import com.zalneno.smartcity.zjg.my12345.newbus.adapter.NewBusQueryRecordAdapter;

import java.util.List;
import java.util.Map;

/**
 * 汽车票最近查询记录（旧版购票流程）：与新版相同，getItem为记录Map。
 */
public class BusQueryRecordAdapter extends NewBusQueryRecordAdapter {

	public BusQueryRecordAdapter(Context context, List<Map<String, Object>> records) {
		super(context, records);
	}
}
