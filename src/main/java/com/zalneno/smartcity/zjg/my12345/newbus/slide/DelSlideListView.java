/*
 * Extends ListView so that each row can reveal its slide_button_ly view with a horizontal swipe.
 * touchDown records the start point and the row under it; checkSwipe then decides on each move
 * whether the gesture is a vertical scroll or a sideways swipe. Once a touch counts as a swipe,
 * every later event of that touch is consumed, so neither a row click nor a tap fires. Because
 * rows are recycled, the wrapping SlideAdapter reapplies showAll and slidePosition on every
 * getView. OnDeleteListioner can veto revealing a row and hears when one closes, and
 * ListViewonSingleTapUpListenner hears the remaining plain taps.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.slide;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 可侧滑显示编辑/删除按钮的列表。
 * 行布局中 id 为 slide_button_ly 的控件为按钮布局，默认隐藏；向左滑动显示，向右滑动或点击列表隐藏。
 */
public class DelSlideListView extends ListView {

	/**
	 * While false, checkSwipe never reveals or hides anything; setEnableSlide must turn it on.
	 */
	private boolean enableSlide = false;
	// 所有行都显示按钮布局
	private boolean showAll = false;
	// 滑动显示按钮布局的行，-1为无
	private int slidePosition = -1;
	// 最后一次按下的行，-1为无
	private int position = -1;

	private OnDeleteListioner mOnDeleteListioner;
	private ListViewonSingleTapUpListenner mSingleTapUpListenner;

	private float downX;
	private float downY;
	// 本次触摸已作为侧滑处理
	private boolean swiped = false;
	// 本次触摸移动超过 touchSlop
	private boolean moved = false;
	// 本次触摸为上下滚动
	private boolean scrolled = false;
	/**
	 * Movement up to this many pixels still counts as a tap.
	 */
	private int touchSlop;
	private int slideLength;

	public DelSlideListView(Context context) {
		super(context);
		init(context);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DelSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Never below touchSlop, so a swipe always needs more travel than a tap allows; for
		// example a 10px dimension with a 16px slop gives 16.
		slideLength = Math.max(touchSlop, getResources().getDimensionPixelSize(R.dimen.delete_action_len));
	}

	public void setEnableSlide(boolean enableSlide) {
		this.enableSlide = enableSlide;
	}

	public void setDeleteListioner(OnDeleteListioner listioner) {
		this.mOnDeleteListioner = listioner;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listenner) {
		this.mSingleTapUpListenner = listenner;
	}

	/**
	 * 最后一次按下的行，小于0表示没有按在行上
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 所有行显示按钮布局
	 */
	public void showAllSlideItem() {
		showAll = true;
		slidePosition = -1;
		setAllSlideVisibility(View.VISIBLE);
	}

	/**
	 * 所有行隐藏按钮布局
	 */
	public void hiddenAllSlideItem() {
		showAll = false;
		slidePosition = -1;
		setAllSlideVisibility(View.GONE);
	}

	/**
	 * 不再记录滑动显示按钮布局的行
	 */
	public void clearCurrScrollLinerLayout() {
		slidePosition = -1;
	}

	/**
	 * 行已删除后调用：隐藏滑动显示的按钮布局
	 */
	public void deleteItem() {
		hideSlideItem();
		// The pressed row is gone, so its index is dropped too.
		position = -1;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Old indexes refer to rows of the previous adapter, so both are reset.
		slidePosition = -1;
		position = -1;
		// The wrapper is what keeps the button views in step with the swipe state when rows are
		// recycled.
		super.setAdapter(adapter == null ? null : new SlideAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// Recording here catches the start point even when a child view takes the touch. When
			// no child does, onTouchEvent records the same values again, which is harmless.
			touchDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE && !swiped && checkSwipe(ev)) {
			// Returning true takes the rest of the gesture from the child, which gets a cancel;
			// later events reach onTouchEvent, where swiped consumes them.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (swiped) {
				return true;
			}
			if (checkSwipe(ev)) {
				// Feeding ListView a cancel ends its own handling of this touch, so its pressed
				// state and pending click are dropped before the swipe takes over.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A swipe's release is consumed without reaching ListView, so no item click and no
			// onTap follow it.
			if (swiped) {
				swiped = false;
				return true;
			}
			boolean handled = super.onTouchEvent(ev);
			// Runs only if the finger never left the slop, and only after ListView has processed
			// the release.
			if (!moved) {
				onTap();
			}
			return handled;
		case MotionEvent.ACTION_CANCEL:
			if (swiped) {
				swiped = false;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiped = false;
		moved = false;
		scrolled = false;
		position = pointToPosition((int) downX, (int) downY);
	}

	/**
	 * 判断是否为左右滑动，是则显示或隐藏按下行的按钮布局
	 */
	private boolean checkSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
			moved = true;
		}
		// Vertical movement that beats horizontal marks a scroll, and it stays marked for the
		// whole touch, so drifting sideways afterwards cannot start a swipe.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			scrolled = true;
		}
		// No swipe while disabled, while every row is shown, during a scroll, or when the touch
		// did not start on a row.
		if (!enableSlide || showAll || scrolled || position < 0) {
			return false;
		}
		// Needs horizontal travel over slideLength and over twice the vertical; with slideLength
		// 48, dx -60 and dy 20 reveals the row, while dy 35 does not, since 60 < 70.
		if (Math.abs(dx) > slideLength && Math.abs(dx) > Math.abs(dy) * 2) {
			swiped = true;
			if (dx < 0) {
				showSlideItem(position);
			} else if (slidePosition == position) {
				hideSlideItem();
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onBack();
				}
			}
			return true;
		}
		return false;
	}

	private void onTap() {
		// While a row is revealed, a tap only closes it and the single-tap listener is not called.
		if (slidePosition >= 0) {
			hideSlideItem();
			if (mOnDeleteListioner != null) {
				mOnDeleteListioner.onBack();
			}
			return;
		}
		if (mSingleTapUpListenner != null) {
			mSingleTapUpListenner.onSingleTapUp();
		}
	}

	private void showSlideItem(int pos) {
		// The delete listener can veto revealing a position; with no listener set, every row may
		// slide.
		if (mOnDeleteListioner != null && !mOnDeleteListioner.isCandelete(pos)) {
			return;
		}
		View slideView = getSlideView(pos);
		if (slideView == null) {
			return;
		}
		// Only one row is revealed at a time, so another row that was open is closed first.
		if (slidePosition != pos) {
			hideSlideItem();
		}
		slideView.setVisibility(View.VISIBLE);
		slidePosition = pos;
	}

	private void hideSlideItem() {
		// The index is reset even if the row is off screen; SlideAdapter then draws it hidden when
		// it comes back.
		View slideView = getSlideView(slidePosition);
		if (slideView != null) {
			slideView.setVisibility(View.GONE);
		}
		slidePosition = -1;
	}

	private View getSlideView(int pos) {
		if (pos < 0) {
			return null;
		}
		// Children are only the visible rows, so the adapter position is shifted by the first
		// visible one; a position outside the screen yields null.
		View row = getChildAt(pos - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.slide_button_ly);
	}

	private void setAllSlideVisibility(int visibility) {
		// Only attached rows are changed here; rows drawn later get their state from SlideAdapter.
		for (int i = 0; i < getChildCount(); i++) {
			View slideView = getChildAt(i).findViewById(R.id.slide_button_ly);
			if (slideView != null) {
				slideView.setVisibility(visibility);
			}
		}
	}

	/**
	 * 行视图复用时按当前状态设置按钮布局的显示
	 */
	private class SlideAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		SlideAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = adapter.getView(pos, convertView, parent);
			if (view != null) {
				View slideView = view.findViewById(R.id.slide_button_ly);
				if (slideView != null) {
					// Every recycled view is set fresh, so a reused row never keeps another row's
					// visible buttons.
					slideView.setVisibility(showAll || pos == slidePosition ? View.VISIBLE : View.GONE);
				}
			}
			return view;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int pos) {
			return adapter.isEnabled(pos);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
			// the list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int pos) {
			return adapter.getItem(pos);
		}

		@Override
		public long getItemId(int pos) {
			return adapter.getItemId(pos);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int pos) {
			return adapter.getItemViewType(pos);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
