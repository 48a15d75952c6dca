/*
 * Stand-in for AndBase's AbPullListView (com.ab), which no registry serves: a ListView with
 * pull-to-refresh and load-more, written from the app's callers. It keeps one header row at
 * position 0 (the refresh state; no height while idle), so callers subtract 1 from a clicked
 * position. Pulling down from the top past a threshold and letting go calls
 * AbOnListViewListener.onRefresh; showing the last row calls onLoadMore once until stopLoadMore.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView implements AbsListView.OnScrollListener {
	private PullHeader mHeaderText;
	private AbOnListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;

	public AbPullListView(Context context) {
		this(context, null);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 头部：外层无内容时高度为0，里面的文字显示刷新状态
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new PullHeader(context);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/**
	 * 显示正在刷新并调用onRefresh
	 */
	public void startRefresh() {
		mRefreshing = true;
		mLoading = false;
		mHeaderText.refreshing();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		if (!mHeaderText.pulling) {
			mHeaderText.setVisibility(GONE);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mHeaderText.down(ev.getY(), isAtTop());
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mHeaderText.track(this, ev, mPullRefreshEnable && isAtTop(), mRefreshing, this::startRefresh) || super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 显示到最后一行（有数据、不在刷新中）时加载更多，stopLoadMore之前不重复调用
		if (mPullLoadEnable && !mLoading && !mRefreshing && mListener != null
				&& totalItemCount > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoading = true;
			mListener.onLoadMore();
		}
	}
}
