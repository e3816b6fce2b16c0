/*
 * Adds only its own serialVersionUID to NewBusDestination; same data, old package.
 */
package com.zalneno.smartcity.zjg.my12345.bus.po;

import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;

//汽车票目的地（旧版购票流程，与新版同一实体）
public class BusDestination extends NewBusDestination {
	private static final long serialVersionUID = 1L;
}
