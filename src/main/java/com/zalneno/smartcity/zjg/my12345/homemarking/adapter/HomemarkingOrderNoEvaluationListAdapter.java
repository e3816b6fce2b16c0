/*
 * Kept only for its nested callback, which hands a filled HomemarkingEvaluation to whoever submits
 * it.
 */
package com.zalneno.smartcity.zjg.my12345.homemarking.adapter;

import com.zalneno.smartcity.zjg.my12345.homemarking.po.HomemarkingEvaluation;

//未评价的家政订单列表；我的订单只用到提交评价的回调
public class HomemarkingOrderNoEvaluationListAdapter {

	public interface EvaluationSubmitOrderCallback {
		void onSubmitOrder(HomemarkingEvaluation hmEvaluation);
	}
}
