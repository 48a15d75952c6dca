/*
 * Stand-in for AndBase's AbOnRefreshListener (com.ab), which no registry serves: the listener
 * that AbPullView (the stand-in) calls when it is pulled down at its top. Written from the app's
 * callers.
 */
package com.ab.view.listener;

public interface AbOnRefreshListener {

	/** 下拉刷新 */
	void onRefresh();
}
