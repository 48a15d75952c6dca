/*
 * Pages a ListView from its top using a header that holds a spinner and a text. After each page
 * loads, the caller sets total and calls reCalculate, which either advances page or removes the
 * header once all rows are in. Lifting a finger while row 0 is the first visible row asks the
 * listener for more.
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

public class ReversedPagedListView extends ListView {
	private View headView;
	private TextView tv;
	private ProgressBar ps;
	private boolean isLoading;
	private boolean loadAll;
	private int total;
	private int rows = 20;
	private int page = 1;
	public OnNextPageListener nextPageListener;
	public ReversedPagedListView(Context context) {
		super(context);
	}

	public ReversedPagedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReversedPagedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		this.page = page;
	}

	/**
	 * Needs a header added earlier; it puts the header back if it was removed and restarts from
	 * page 1.
	 */
	public void reset() {
		if (getHeaderViewsCount() == 0) {
			addHeaderView(headView);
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
	public void addHeaderView(View v) {
		ps=(ProgressBar) v.findViewById(R.id.ps);
		tv=(TextView) v.findViewById(R.id.tv);
		headView=v;
		super.addHeaderView(v);
	}

	/**
	 * Also shows the spinner and the loading text at once.
	 */
	public void addHeaderView(View v, boolean init) {
		ps=(ProgressBar) v.findViewById(R.id.ps);
		tv=(TextView) v.findViewById(R.id.tv);
		headView=v;
		ps.setVisibility(View.VISIBLE);
		tv=(TextView) v.findViewById(R.id.tv);
		tv.setText("加载中...");
		super.addHeaderView(v);
	}

	/**
	 * Example with rows 20 and total 45: after page 1, 20<45, so page becomes 2 and the header
	 * stays. After page 2, 40<45 gives page 3. After page 3, 60 is not below 45, so the header is
	 * removed and loadAll blocks further loads.
	 */
	public void reCalculate() {
		isLoading = false;
		if (page * rows < total) {
			loadAll = false;
			ps.setVisibility(View.GONE);
			tv.setText("查看更多...");
			this.setPage(page + 1);
			if (getHeaderViewsCount() == 0) {
				addHeaderView(headView);
			}
		} else {
			removeHeaderView(headView);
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
			if (getHeaderViewsCount() == 0) {
				addHeaderView(headView);
			}
		} else {
			removeHeaderView(headView);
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
			// While the header is attached it is position 0. So this fires when the list is
			// scrolled to its top, no load is running, pages remain and a listener is set.
			if (getFirstVisiblePosition() == 0 && !isLoading && !loadAll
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
