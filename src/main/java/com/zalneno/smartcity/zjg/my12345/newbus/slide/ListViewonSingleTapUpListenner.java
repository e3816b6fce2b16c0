/*
 * DelSlideListView calls this for a tap that does not close a revealed row.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.slide;

/**
 * 列表单击监听，点击的行由 DelSlideListView.getPosition() 取得
 */
public interface ListViewonSingleTapUpListenner {

	void onSingleTapUp();
}
