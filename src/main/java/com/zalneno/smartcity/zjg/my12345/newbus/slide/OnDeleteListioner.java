/*
 * isCandelete vetoes a reveal; onBack follows DelSlideListView hiding a row.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.slide;

/**
 * 列表项删除监听
 */
public interface OnDeleteListioner {

	boolean isCandelete(int position);

	void onDelete(int index);

	void onBack();
}
