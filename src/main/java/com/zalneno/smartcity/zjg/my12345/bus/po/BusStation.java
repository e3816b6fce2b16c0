/*
 * Adds only its own serialVersionUID to NewBusStation; same data, old package.
 */
package com.zalneno.smartcity.zjg.my12345.bus.po;

import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusStation;

//汽车票始发车站（旧版购票流程，与新版同一实体）
public class BusStation extends NewBusStation {
	private static final long serialVersionUID = 1L;
}
