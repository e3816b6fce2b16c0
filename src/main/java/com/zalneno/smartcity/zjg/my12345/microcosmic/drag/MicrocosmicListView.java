/*
 * ListView that pulls down to refresh and loads more on an upward drag or a footer tap. Touch
 * moves resize the header; releasing past its natural height fires onRefresh. The caller must call
 * stopRefresh or stopLoadMore to unlock the next request. The view registers itself as its own
 * scroll listener and forwards events to the one set by the caller.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表
 */
public class MicrocosmicListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The header grows by 1 px for every 1.8 px dragged; a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 拖动距离与头部高度之比

	/**
	 * -1 means no touch is being tracked; it is reset whenever a gesture ends.
	 */
	private float lastY = -1;
	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;

	private LinearLayout header;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private LinearLayout footer;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean footerAdded = false;

	public MicrocosmicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered through super because the overridden setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = new LinearLayout(context);
		headerContent = inflater.inflate(R.layout.microcosmic_listview_header, header, false);
		headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		// The layout's declared height is both the release threshold and the height held while
		// refreshing.
		headerHeight = headerContent.getLayoutParams().height;
		// Added with height 0, so the header starts collapsed.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps on the header do not count as item clicks.
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footerContent = inflater.inflate(R.layout.microcosmic_listview_footer, footer, false);
		footerHint = (TextView) footerContent.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerContent.findViewById(R.id.xlistview_footer_progressbar);
		footer.addView(footerContent);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, before the adapter is set, so repeated setAdapter calls
		// do not stack footers.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only visibility changes; the header height is still driven by touch.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Enabling clears any stuck loading state and wires taps to startLoadMore. Disabling hides the
	 * footer and removes the tap handler.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			footerHint.setText("查看更多");
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		}
	}

	/**
	 * Always resets the hint and collapses the header, even when no refresh was running.
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
		}
		headerHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
		}
		footerProgress.setVisibility(View.GONE);
		footerHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setMicrocosmicListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	/**
	 * Negative heights from upward drags are clamped to 0.
	 */
	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	/**
	 * Ignored while a load is pending or when no listener is set, so onLoadMore never runs twice
	 * before stopLoadMore.
	 */
	private void startLoadMore() {
		if (pullLoading || listViewListener == null) {
			return;
		}
		pullLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText("正在加载...");
		listViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Captures the start point when ACTION_DOWN was not seen, so the first move has no large
		// jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerContent.getLayoutParams().height;
			// Pulls only when the first item is visible and the header is already open or the
			// finger moves down. Returning true keeps the list from scrolling. With headerHeight
			// 60 and visible 50, a 27 px drag gives 65, which shows the release hint.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				setHeaderHeight((int) (visible + deltaY / OFFSET_RADIO));
				headerHint.setText(headerContent.getLayoutParams().height > headerHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			}
			// Needs the last row visible and a single move of more than half the header height
			// upward; with headerHeight 60, that means deltaY < -30.
			if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < -headerHeight / 2) {
				startLoadMore();
			}
			break;
		// Covers up, cancel and every other action: tracking ends, and the header either locks for
		// refresh or collapses.
		default:
			lastY = -1;
			// A release past the threshold starts a refresh and snaps the header to its natural
			// height.
			if (enablePullRefresh && !pullRefreshing && headerContent.getLayoutParams().height > headerHeight) {
				pullRefreshing = true;
				headerHint.setText("正在刷新...");
				setHeaderHeight(headerHeight);
				if (listViewListener != null) {
					listViewListener.onRefresh();
				}
			} else if (!pullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// Events not consumed above still reach ListView for scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwards to the caller's listener, if any.
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新与加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
