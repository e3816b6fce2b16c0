package com.zalneno.smartcity.zjg.my12345.ui.core.wheelview;

/**
 * 滚轮选项点击监听
 */
public interface OnWheelClickedListener {

	/**
	 * @param wheel 被点击的滚轮
	 * @param itemIndex 被点击选项的下标
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
