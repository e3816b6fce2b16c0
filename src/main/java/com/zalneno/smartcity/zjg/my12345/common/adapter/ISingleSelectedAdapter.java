/*
 * Lets a single-choice list's adapter report the item the user picked.
 */
package com.zalneno.smartcity.zjg.my12345.common.adapter;

//单选列表的适配器
public interface ISingleSelectedAdapter {
	Object getSelectedItem();
}
