/*
 * Adds only its own serialVersionUID to NewBusArea; same data, old package.
 */
package com.zalneno.smartcity.zjg.my12345.bus.po;

import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusArea;

//汽车票始发区域（旧版购票流程，与新版同一实体），车站为BusStation
public class BusArea extends NewBusArea {
	private static final long serialVersionUID = 1L;
}
