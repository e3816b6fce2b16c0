/*
 * Adds only its own serialVersionUID to NewBusPassenger; same data, old package.
 */
package com.zalneno.smartcity.zjg.my12345.bus.po;

import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;

//乘车人（旧版购票流程，与新版同一实体）
public class BusPassenger extends NewBusPassenger {
	private static final long serialVersionUID = 1L;
}
