/*
 * Adds only its own serialVersionUID to NewBusOrder; same data, old package.
 */
package com.zalneno.smartcity.zjg.my12345.bus.po;

import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusOrder;

//汽车票订单（旧版购票流程及我的订单，与新版同一实体）
public class BusOrder extends NewBusOrder {
	private static final long serialVersionUID = 1L;
}
