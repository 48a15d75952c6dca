/*
 * A ListView that loads data page by page and shows a footer with a progress bar and a text line.
 * When a touch lifts on the footer row, it asks the listener for the next page. The caller then
 * sets total and calls reCalculate, which decides whether the footer stays. A footer must be added
 * before reset, reCalculate or restore runs, since they use its views.
 */
package com.galsara.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsara.R;

/**
 * 
 *@Description 带到底加载功能的ListView
 */
public class PagedListView extends ListView {

	private boolean loadAll;// 是否加载完毕

	private int total;// 总行数
	private int rows = 20;// 每页数量
	private int page = 1;// 当前页
	private View footView;
	/**
	 * Starts true, so no page is requested until reCalculate or restore has run once.
	 */
	private boolean isLoading = true;
	private ProgressBar ps;
	private TextView tv;
	
	public boolean isLoading() {
		return isLoading;
	}
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	public OnNextPageListener getNextPageListener() {
		return nextPageListener;
	}
	public void setNextPageListener(OnNextPageListener nextPageListener) {
		this.nextPageListener = nextPageListener;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		this.rows = rows;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		// Values below 1 become 1, so the (page - 1) * rows check in dispatchTouchEvent never goes
		// negative.
		this.page = page < 1 ? 1 : page;

	}
	
	public void reset() {

		if (getFooterViewsCount() == 0)
			addFooterView(footView);
		loadAll = false;
		ps.setVisibility(View.VISIBLE);
		tv.setText("加载中...");
		total = 0;
		page = 1;
	}

	@Override
	public void addFooterView(View v) {

		// The footer must contain views with the ids ps and tv; the other methods reuse these
		// references and footView.
		ps = (ProgressBar) v.findViewById(R.id.ps);
		tv = (TextView) v.findViewById(R.id.tv);
		footView = v;
		super.addFooterView(v);
	}

	public void addFooterView(View v, boolean init) {

		ps = (ProgressBar) v.findViewById(R.id.ps);
		tv = (TextView) v.findViewById(R.id.tv);
		footView = v;
		ps.setVisibility(View.VISIBLE);
		tv = (TextView) v.findViewById(R.id.tv);
		tv.setText("加载中...");
		super.addFooterView(v);
	}


	public interface OnNextPageListener {

		public void getDataFromServer();

	}

	public PagedListView(Context context) {
		super(context);
	}

	public PagedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnNextPageListener nextPageListener;

	public void reCalculate() {

		isLoading = false;
		// Example with rows 20 and total 45: at page 1, 20 < 45, so page becomes 2 and the footer
		// stays; at page 3, 60 >= 45, so the footer is removed.
		if (page * rows < total) {

			
			loadAll = false;
			ps.setVisibility(View.GONE);
			tv.setText("查看更多...");
			setPage(page + 1);
			if (getFooterViewsCount() == 0)
				addFooterView(footView);

		} else {
			removeFooterView(footView);
			loadAll = true;
		}

	}

	/**
	 * Uses the same check as reCalculate but leaves page unchanged.
	 */
	public void restore() {

		isLoading = false;

		if (page * rows < total) {
			
			loadAll = false;
			ps.setVisibility(View.GONE);
			tv.setText("查看更多...");

			if (getFooterViewsCount() == 0)
				addFooterView(footView);
		} else {
			removeFooterView(footView);
			loadAll = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			Log.i("PagedListView", "position=" + getLastVisiblePosition()
					+ ",page=" + page + ",rows=" + rows + ",total=" + total
					+ ",isLoading=" + isLoading + ",loadAll=" + loadAll);
			// With page 2 and rows 20, this fires only when the last visible position is exactly
			// 20, the footer row after items 0 to 19, assuming no header rows.
			if (getLastVisiblePosition() == (page - 1) * rows && !isLoading && !loadAll
					&& nextPageListener != null) {
				ps.setVisibility(View.VISIBLE);
				tv.setText("加载中...");
				// Set before the request so repeated taps don't start a second load until
				// reCalculate or restore clears it, even when the listener answers at once.
				isLoading = true;
				nextPageListener.getDataFromServer();
			}
		}
		// The event is passed on in every case, so scrolling and clicks still work.
		return super.dispatchTouchEvent(ev);
	}
}
