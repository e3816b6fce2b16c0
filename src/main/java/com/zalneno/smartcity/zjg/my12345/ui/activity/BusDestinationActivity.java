/*
 * Reuses the new-flow destination picker unchanged, except that newDestination supplies
 * BusDestination objects. The "busDestination" it returns can therefore be cast to BusDestination,
 * as BusQueryTicketActivity does.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import com.zalneno.smartcity.zjg.my12345.bus.po.BusDestination;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusDestinationActivity;

/**
 * 选择目的地（旧版购票流程）：同新版，返回的"busDestination"为BusDestination
 */
public class BusDestinationActivity extends NewBusDestinationActivity {

	@Override
	protected NewBusDestination newDestination() {
		return new BusDestination();
	}
}
