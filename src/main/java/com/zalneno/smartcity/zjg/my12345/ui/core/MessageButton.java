/*
 * An ImageView with no behaviour of its own; it has only the two-argument constructor used when it
 * is inflated from layout XML.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 主界面用户栏上的头像按钮。
 */
public class MessageButton extends ImageView {

	public MessageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
