/*
 * Slides a view vertically by its own height using TranslateAnimation: it either enters from below
 * or leaves upward. Both kinds go through start, which sets the duration and delay and keeps the
 * end position, and startAnimation replaces any animation already running on that view.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 滚动文字的动画：从下方滑入，或向上滑出。一个View同时只有一个动画，后开始的替换先前的。
 */
public class AnimationController {

	/**
	 * 从下方滑入到原位置。
	 */
	public void slideIn(View view, long durationMillis, long delayMillis) {
		// Y runs from 1 (one own height below) to 0 (the original place).
		start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0), durationMillis, delayMillis);
	}

	/**
	 * 等待delayMillis后从原位置向上滑出，结束后保持在外面。
	 */
	public void slideOut(View view, long durationMillis, long delayMillis) {
		// Y runs from 0 to -1 (one own height up). Because fillAfter is set, the view stays drawn
		// above its place once the slide ends.
		start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1), durationMillis, delayMillis);
	}

	private void start(View view, Animation animation, long durationMillis, long delayMillis) {
		animation.setDuration(durationMillis);
		// During the start offset the animation has not begun moving the view.
		animation.setStartOffset(delayMillis);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
