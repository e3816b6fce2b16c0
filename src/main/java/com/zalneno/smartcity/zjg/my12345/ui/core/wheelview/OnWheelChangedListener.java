package com.zalneno.smartcity.zjg.my12345.ui.core.wheelview;

/**
 * 滚轮当前选项变化监听
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel 当前选项变化的滚轮
	 * @param oldValue 原选项下标
	 * @param newValue 新选项下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
