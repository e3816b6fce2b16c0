/*
 * Single callback receiving an int that names the clicked button.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.slide;

/**
 * 按钮点击监听
 */
public interface OnItemClickedListioner {

	void onClick(int whichButton);
}
