/*
 * Stand-in for AndBase's AbOnListViewListener (com.ab), which no registry serves: the listener
 * that AbPullListView (the stand-in next to it) calls when the list is pulled down past its top
 * (onRefresh) and when it is scrolled to its last row (onLoadMore). Written from the app's callers.
 */
package com.ab.view.listener;

public interface AbOnListViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
