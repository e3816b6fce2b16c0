/*
 * Clips its image to the largest circle that fits the view and can draw a ring border over it.
 * Border width (default 0, no border) and border colour (default white) come from layout
 * attributes. CENTER_CROP makes the image fill the view before the circle is cut.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 圆形头像：图片裁成圆形，可带边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {
	private final Path path = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(typedArray.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		typedArray.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// The path is rebuilt on every draw, so the circle follows size changes.
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore limit the clip to the image, so the border drawn afterwards is not
		// clipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The radius shrinks by half the stroke because a stroke is centred on its circle. In
			// a 100 px view with a 4 px border, the circle has radius 48, and the stroke spans 46
			// to 50, so it stays inside the view.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}
}
