/*
 * Draws a vertical picker that shows adapter items around a highlighted center band. Its state is
 * currentItem plus scrollOffset, and both change only through doScroll or a direct setCurrentItem.
 * Whenever the offset passes half an item height, doScroll folds whole items into currentItem,
 * clamps movement at the two ends and notifies listeners. A drag calls doScroll directly. Flings
 * and animations run through the Scroller, and computeScroll feeds its per-frame deltas to
 * doScroll. When motion stops, justify animates the offset back to zero so that one item sits
 * exactly in the center.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zalneno.smartcity.zjg.my12345.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件，当前选项居中高亮显示
 */
public class WheelView extends View {

	/**
	 * The measured height is this many item heights plus padding.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of both justify and the animated setCurrentItem.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * The fling bounds are wide so the Scroller never stops at them; the list ends are enforced by
	 * doScroll returning false.
	 */
	private static final int FLING_RANGE = 0x7FFFFFF;

	private static final int CENTER_TEXT_COLOR = 0xFF222222;
	private static final int ITEM_TEXT_COLOR = 0xFF999999;
	/**
	 * Both default shadows use this order, one top-to-bottom and one bottom-to-top, so each fades
	 * from the outer edge toward the center band.
	 */
	private static final int[] SHADOW_COLORS = new int[] { 0xF0FFFFFF, 0x90FFFFFF, 0x00FFFFFF };

	private ArrayWheelAdapter<?> viewAdapter;
	// 当前选项
	private int currentItem = 0;
	// 内容相对当前选项居中位置的偏移(像素)，向下为正
	private int scrollOffset = 0;
	/**
	 * Scroller y at the previous frame. It is reset to 0 before every fling or startScroll,
	 * because those start at y 0 and computeScroll uses only the difference.
	 */
	private int lastScrollY = 0;
	// 正在滚动到指定位置(对齐或setCurrentItem动画)
	private boolean justifying = false;

	private Drawable centerDrawable;
	private Drawable topShadow;
	private Drawable bottomShadow;

	private TextPaint textPaint;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	/**
	 * Notification iterates over copies, so a listener may add listeners during its callback
	 * without a ConcurrentModificationException.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context) {
		super(context);
		init(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs) {
		// The one-argument constructor passes null attrs; then every attribute is absent and the
		// defaults below apply.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		centerDrawable = typedArray.getDrawable(R.styleable.WheelView_centerDrawable);
		topShadow = typedArray.getDrawable(R.styleable.WheelView_topShadow);
		bottomShadow = typedArray.getDrawable(R.styleable.WheelView_bottomShadow);
		typedArray.recycle();

		if (centerDrawable == null) {
			centerDrawable = getResources().getDrawable(R.drawable.wheel_view_center_shape);
		}
		if (topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
		}
		if (bottomShadow == null) {
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
		}
		// A default background is set only when none came from the layout or style.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_val);
		}

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling or snap so the finger takes over. Returning true is needed for
				// the detector to keep reporting this gesture.
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so a finger moving down 10px
				// gives -10, which becomes +10 and moves the content down.
				doScroll(-Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -FLING_RANGE, FLING_RANGE);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Example: itemHeight 100, center 250, offset 0, tap at y 370 gives 120/100 = 1.2,
				// which rounds to 1, so the tap hits currentItem+1.
				int index = currentItem + Math.round((e.getY() - getCenterY() - scrollOffset) / getItemHeight());
				if (index >= 0 && index < getItemsCount()) {
					notifyClickingListeners(index);
				}
				return true;
			}
		});
		// With long press enabled the detector stops reporting scrolls after the finger holds
		// still; disabling it keeps slow drags working.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		// Changing the adapter drops any running motion and offset, so the new items start
		// centered.
		this.viewAdapter = viewAdapter;
		scroller.forceFinished(true);
		justifying = false;
		scrollOffset = 0;
		int count = getItemsCount();
		// The index is clamped to the new count (0 when empty) without notifying the changing
		// listeners.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// Layout is requested because the measured width depends on the widest item text.
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前选项
	 * 
	 * @param animated 是否滚动到该选项
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped to the first or last item rather than rejected.
		index = Math.max(0, Math.min(index, count - 1));
		if (animated) {
			// Example: currentItem 2, index 5, itemHeight 100, offset 20 gives (2-5)*100-20 =
			// -320. The content moves up 320px, and doScroll steps through items 3, 4 and 5,
			// notifying as each passes the center.
			int distance = (currentItem - index) * getItemHeight() - scrollOffset;
			scroller.forceFinished(true);
			if (distance == 0) {
				justifying = false;
				return;
			}
			lastScrollY = 0;
			justifying = true;
			scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
			invalidate();
		} else {
			scroller.forceFinished(true);
			justifying = false;
			// Without animation the change is immediate, and listeners hear one old/new pair only
			// if the index really changed.
			scrollOffset = 0;
			if (index != currentItem) {
				int old = currentItem;
				currentItem = index;
				notifyChangingListeners(old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float getTextSizePx() {
		if (viewAdapter != null) {
			return viewAdapter.getTextSizePx();
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ArrayWheelAdapter.DEFAULT_TEXT_SIZE,
				getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// Item height is twice the text size in pixels, at least 1 because doScroll, onDraw and
		// the tap handler divide by it; 36px text gives 72px rows.
		return Math.max(1, (int) (getTextSizePx() * 2));
	}

	private int getCenterY() {
		// Vertical middle of the padded content area, where the center item is drawn.
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void notifyClickingListeners(int index) {
		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, index);
		}
	}

	/**
	 * 内容移动delta像素，返回false表示已到两端
	 */
	private boolean doScroll(int delta) {
		// An empty adapter reports an end hit, so computeScroll stops any running motion.
		int count = getItemsCount();
		if (count == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		int old = currentItem;
		scrollOffset += delta;
		// Each loop stops at the first or last item, so the offset there can exceed half an item
		// until the clamp below. Example: itemHeight 100, currentItem 3, offset 40, delta +30
		// gives 70, then currentItem 2 and offset -30.
		while (scrollOffset > itemHeight / 2 && currentItem > 0) {
			currentItem--;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2 && currentItem < count - 1) {
			currentItem++;
			scrollOffset += itemHeight;
		}
		boolean free = true;
		// Over-scroll past either end is limited to a third of an item, 33px for a 100px row.
		// Reaching that limit returns false.
		int limit = itemHeight / 3;
		if (currentItem == 0 && scrollOffset > limit) {
			scrollOffset = limit;
			free = false;
		}
		if (currentItem == count - 1 && scrollOffset < -limit) {
			scrollOffset = -limit;
			free = false;
		}
		// Listeners get one call with the starting and final index even when several items passed
		// in a single step.
		if (old != currentItem) {
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
		return free;
	}

	/**
	 * 滚动到最近的选项居中
	 */
	private void justify() {
		if (scrollOffset == 0) {
			justifying = false;
			return;
		}
		lastScrollY = 0;
		justifying = true;
		// Scrolling by -scrollOffset centers the nearest item: an offset of -30 animates 30px
		// down.
		scroller.startScroll(0, 0, 0, -scrollOffset, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Converts the Scroller's absolute position into the step since the last frame, which
			// doScroll expects.
			int delta = y - lastScrollY;
			lastScrollY = y;
			// Hitting an end stops a fling at once instead of letting it run on against the clamp.
			if (delta != 0 && !doScroll(delta)) {
				scroller.forceFinished(true);
			}
			if (scroller.isFinished()) {
				// After a snap or an animated setCurrentItem, the wheel snaps again only if a
				// residue remains, for example when the animation was clamped at an end. After a
				// fling it always snaps.
				if (justifying) {
					justifying = false;
					if (scrollOffset != 0) {
						justify();
					}
				} else {
					justify();
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the view is disabled or has no items, the default View handling applies and the
		// wheel does not move.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over vertical drags once a touch starts here.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		// If onFling just started a fling on this up event, the Scroller is running and snapping
		// waits for computeScroll; otherwise the wheel snaps now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = getItemHeight();
		textPaint.setTextSize(getTextSizePx());
		float maxTextWidth = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(viewAdapter.getItemText(i).toString()));
		}
		// Width is the widest item text plus one item height of margin: 120px text with 72px rows
		// gives 192px plus padding.
		int width = (int) maxTextWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int centerY = getCenterY();
		int centerTop = centerY - itemHeight / 2;

		centerDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
		centerDrawable.draw(canvas);

		int count = getItemsCount();
		if (count > 0) {
			textPaint.setTextSize(getTextSizePx());
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Ascent is negative and descent is positive, so this shift puts the glyphs' vertical
			// middle on y. For example, ascent -30 and descent 8 give a shift of 11.
			float baselineShift = -(fm.ascent + fm.descent) / 2;
			int textWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
			// Draws the rows that fit in half the height plus two extra on each side: height 360
			// and item 72 give 2+2, so currentItem±4.
			int range = height / itemHeight / 2 + 2;

			canvas.save();
			// The clip keeps rows that scroll past the edges from painting into the padding.
			canvas.clipRect(0, getPaddingTop(), width, height - getPaddingBottom());
			for (int i = currentItem - range; i <= currentItem + range; i++) {
				if (i < 0 || i >= count) {
					continue;
				}
				float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
				// The highlight follows whichever row lies within half an item of the center, so
				// it moves during a scroll before currentItem changes.
				boolean center = Math.abs(y - centerY) < itemHeight / 2f;
				textPaint.setColor(center ? CENTER_TEXT_COLOR : ITEM_TEXT_COLOR);
				textPaint.setFakeBoldText(center);
				// Text longer than the padded width is cut with an ellipsis, then centered
				// horizontally.
				CharSequence text = TextUtils.ellipsize(viewAdapter.getItemText(i), textPaint, textWidth,
						TextUtils.TruncateAt.END);
				float x = getPaddingLeft() + (textWidth - textPaint.measureText(text, 0, text.length())) / 2;
				canvas.drawText(text, 0, text.length(), x, y + baselineShift, textPaint);
			}
			canvas.restore();
		}

		// The shadows are drawn last, over the text, covering everything above and below the
		// center band.
		topShadow.setBounds(0, 0, width, Math.max(0, centerTop));
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, Math.min(height, centerTop + itemHeight), width, height);
		bottomShadow.draw(canvas);
	}
}
