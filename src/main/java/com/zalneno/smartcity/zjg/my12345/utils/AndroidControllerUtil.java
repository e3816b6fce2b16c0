/*
 * Layout helpers: testing an EditText for blank input, and fixing a ListView's height to the total
 * of its rows so it can sit inside a scroll container.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AndroidControllerUtil {
	/**
	 * 输入框为空或只有空白字符。
	 */
	public static boolean isEmptyTextEditText(EditText editText) {
		return editText == null || editText.getText() == null
				|| editText.getText().toString().trim().length() == 0;
	}

	/**
	 * ScrollView中的ListView：高度设为所有行高与分隔线之和。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0, so rows are measured with an unspecified width
		// instead.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is inflated fresh with no convertView, so this costs one getView call per
			// item.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			// n rows have n-1 dividers: three 50px rows with a 1px divider give 152.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		} else {
			params.height = totalHeight;
		}
		listView.setLayoutParams(params);
	}
}
