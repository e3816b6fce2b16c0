/*
 * Callbacks that check whether a position may be edited and receive an edit.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.slide;

/**
 * 列表项编辑监听
 */
public interface OnEditListioner {

	boolean isCanedit(int position);

	void onEdit(int index);
}
