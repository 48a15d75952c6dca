/*
 * Stand-in for AndBase's AbPullListView (com.ab), which no registry serves: a ListView with
 * pull-to-refresh and load-more, written from the app's callers. It keeps one header row at
 * position 0 (the refresh state; no height while idle), so callers subtract 1 from a clicked
 * position. Pulling down from the top past a threshold and letting go calls
 * AbOnListViewListener.onRefresh; showing the last row calls onLoadMore once until stopLoadMore.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	private TextView mHeaderText;
	private AbOnListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mPulling;
	private boolean mDownAtTop;
	private float mDownY;
	private final float mPullThreshold;
	private final int mHeaderPadding;

	public AbPullListView(Context context) {
		this(context, null);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mPullThreshold = 60 * density;
		mHeaderPadding = (int) (10 * density);

		// 头部：外层无内容时高度为0，里面的文字显示刷新状态
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setText(TEXT_PULL);
		mHeaderText.setVisibility(GONE);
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
		showHeader(TEXT_REFRESHING, mHeaderPadding);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		if (!mPulling) {
			mHeaderText.setVisibility(GONE);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	private void showHeader(String text, int topPadding) {
		mHeaderText.setText(text);
		mHeaderText.setPadding(0, topPadding, 0, mHeaderPadding);
		mHeaderText.setVisibility(VISIBLE);
	}

	/** 拉动结束（未达到刷新）时恢复头部 */
	private void restoreHeader() {
		if (mRefreshing) {
			showHeader(TEXT_REFRESHING, mHeaderPadding);
		} else {
			mHeaderText.setVisibility(GONE);
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDownAtTop = isAtTop();
			mPulling = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mPullRefreshEnable && mDownAtTop && dy > 0 && isAtTop()) {
				mPulling = true;
				showHeader(dy >= mPullThreshold ? TEXT_RELEASE : TEXT_PULL, (int) (dy / 2));
				return true;
			}
			if (mPulling) {
				mPulling = false;
				restoreHeader();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullThreshold) {
					startRefresh();
				} else {
					restoreHeader();
				}
				// 拉动不算点击：让ListView按取消结束这次触摸
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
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
