/*
 * A RelativeLayout that sets its own background to the mapbackground6 drawable from either
 * constructor, so it looks the same whether built in code or from XML.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 标题布局
 */
public class TitleLayout extends RelativeLayout {

	public TitleLayout(Context context) {
		super(context);
		initLayout();
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	private void initLayout(){
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mapbackground6));
	}
}
