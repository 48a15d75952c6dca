/*
 * Pages a ListView using a footer that holds a spinner and a text. After each page loads, the
 * caller sets total and calls reCalculate, which either advances page or removes the footer once
 * all rows are in. Lifting a finger while the footer is the last visible row asks the listener for
 * the next page.
 */
package com.galsara.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsara.R;

public class PagedListView extends ListView {
	private View footView;
	private TextView tv;
	private ProgressBar ps;
	private boolean isLoading;
	private boolean loadAll;
	private int total;
	private int rows = 20;
	private int page = 1;
	public OnNextPageListener nextPageListener;

	public PagedListView(Context context) {
		super(context);
	}

	public PagedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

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
		// Clamped to 1 so (page-1)*rows in the touch check never goes negative.
		this.page = (page < 1 ? 1 : page);
	}

	/**
	 * Needs a footer added earlier; it puts the footer back if it was removed and restarts from
	 * page 1.
	 */
	public void reset() {
		if (getFooterViewsCount() == 0) {
			addFooterView(footView);
		}
		loadAll = false;
		total = 0;
		page = 1;
	}
	/**
	 * Keeps v and its R.id.ps and R.id.tv children, which reCalculate, restore and the touch check
	 * change later.
	 */
	@Override
	public void addFooterView(View v) {
		ps=(ProgressBar) v.findViewById(R.id.ps);
		tv=(TextView) v.findViewById(R.id.tv);
		footView=v;
		super.addFooterView(v);
	}

	public void addFooterView(View v, boolean init) {
		ps=(ProgressBar) v.findViewById(R.id.ps);
		tv=(TextView) v.findViewById(R.id.tv);
		footView=v;
		ps.setVisibility(View.VISIBLE);
		tv=(TextView) v.findViewById(R.id.tv);
		tv.setText("加载中...");
		
		super.addFooterView(v);
	}

	/**
	 * Example with rows 20 and total 45: after page 1, 20<45, so page becomes 2 and the footer
	 * sits at position 20. After page 2, 40<45 gives page 3. After page 3, 60 is not below 45, so
	 * the footer is removed and loadAll blocks further loads.
	 */
	public void reCalculate() {
		isLoading = false;
		if (page * rows < total) {
			loadAll = false;
			ps.setVisibility(View.GONE);
			tv.setText("查看更多...");
			this.setPage(page + 1);
			if (getFooterViewsCount() == 0) {
				addFooterView(footView);
			}
		} else {
			removeFooterView(footView);
			loadAll = true;
		}
	}

	/**
	 * Same test as reCalculate but leaves page unchanged.
	 */
	public void restore() {
		isLoading = false;
		if (page * rows < total) {
			loadAll = false;
			ps.setVisibility(View.GONE);
			tv.setText("查看更多...");
			if (getFooterViewsCount() == 0) {
				addFooterView(footView);
			}
		} else {
			removeFooterView(footView);
			loadAll = true;
		}
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			Log.i("listdebug", "position=" + getLastVisiblePosition()
					+ ",page=" + page + ",rows=" + rows + ",total=" + total
					+ ",isLoading=" + isLoading + ",loadAll=" + loadAll);
			// Fires only when the footer, at position (page-1)*rows, is the last visible row, no
			// load is running, pages remain and a listener is set.
			if (getLastVisiblePosition() == (page-1)*rows && !isLoading && !loadAll
					&& nextPageListener != null) {
				ps.setVisibility(View.VISIBLE);
				tv.setText("加载中...");
				isLoading = true;
				nextPageListener.getDataFromServer();
			}

			break;
		}
		return super.dispatchTouchEvent(ev);

	}
	public interface OnNextPageListener {
		public void getDataFromServer();
	}

}
