/*
 * Adds only its own serialVersionUID to NewBusShift; same data, old package.
 */
package com.zalneno.smartcity.zjg.my12345.bus.po;

import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;

//汽车班次（旧版购票流程，与新版同一实体）
public class BusShift extends NewBusShift {
	private static final long serialVersionUID = 1L;
}
