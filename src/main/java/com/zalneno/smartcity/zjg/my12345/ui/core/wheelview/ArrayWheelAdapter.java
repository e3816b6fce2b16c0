/*
 * Stores an item array for a WheelView and supplies each item's text and the text size; WheelView
 * derives its item height from getTextSizePx.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core.wheelview;

import android.content.Context;
import android.util.TypedValue;

/**
 * 数组滚轮适配器，选项文字为 toString()
 */
public class ArrayWheelAdapter<T> {

	/** 默认字体大小(sp) */
	public static final int DEFAULT_TEXT_SIZE = 18;

	private Context context;
	private T[] items;
	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * @param textSize 字体大小(sp)
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * 字体大小(像素)
	 */
	public float getTextSizePx() {
		// Sp goes through the display metrics, so the result follows the user's font scale: 18sp
		// at a scaled density of 2 gives 36px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public T getItem(int index) {
		// An out-of-range index, a null array or a null element never throws; getItemText turns
		// each of these into "".
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return items[index];
	}

	public CharSequence getItemText(int index) {
		T item = getItem(index);
		return item == null ? "" : item.toString();
	}
}
