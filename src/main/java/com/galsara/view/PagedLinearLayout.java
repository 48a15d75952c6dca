/*
 * Keeps paging state for a LinearLayout whose last child is a loading footer holding a progress
 * bar and a text view. Callers must attach the footer with addFooterView first, because reset, the
 * three recalculation methods and loadMore all use its progress bar and text. After each page of
 * data arrives, a recalculation method compares page times rows with total. While more remain, the
 * footer shows its see-more text. Otherwise it is removed.
 */
package com.galsara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsara.R;

public class PagedLinearLayout extends LinearLayout
{
    private boolean isLoading;
    public OnNextPageListener nextPageListener;
    /**
     * Rows per page, used in the page-times-rows check. It stays at 20 unless setRows changes it.
     */
    private int rows = 20;
    private int total;
    private int page = 1;
    private View footView;
    private ProgressBar ps;
    private TextView tv;
    private boolean loadAll;



	public interface OnNextPageListener {
		public void getDataFromServer();
	}

	public PagedLinearLayout(Context context) {
		super(context);
	}

	public PagedLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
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

    /**
     * Values below 1, including zero and negatives, become 1, so this setter never leaves page
     * below 1.
     */
    public void setPage(int page) {
        if(page < 1){
            page = 1;
        }
        this.page = page;
    }

    /**
     * Puts the footer back when the layout is empty and shows the loading state. It then clears
     * total and returns to page 1, ready for a fresh first request.
     */
    public void reset(){
        if(getChildCount() == 0) this.addFooterView(footView);
        loadAll = false;
        ps.setVisibility(View.VISIBLE);
        tv.setText("加载中...");
		total = 0;
		page = 1;
	}


    public void addFooterView(View v)
    {
        ps = (ProgressBar)v.findViewById(R.id.ps);
        tv = (TextView)v.findViewById(R.id.tv);
        footView = v;
        addView(v);
    }

    public void addFooterView(View v,boolean init)
    {
        ps = (ProgressBar)v.findViewById(R.id.ps);
        tv = (TextView)v.findViewById(R.id.tv);
        footView = v;
        ps.setVisibility(View.VISIBLE);
        tv = (TextView)v.findViewById(R.id.tv);
        tv.setText("加载中...");
        addView(v);
    }

    // 需要刷新页数
	public void reCalculate() {
		isLoading = false;
		// With rows 20 and total 45, page 1 gives 20 < 45 and page 2 gives 40 < 45, so the page
		// advances each time. Page 3 gives 60, which is not below 45, so the footer is removed and
		// loadAll is set.
		if(page * rows < total){
			loadAll = false;
            ps.setVisibility(View.GONE);
            tv.setText("查看更多...");
			this.setPage(page + 1);
            this.addView(this.footView);
		}
		else{
			removeView(footView);
			loadAll = true;
		}

	}

    // 不需要刷新页数
    public void reCalculateNotAddPage() {
        isLoading = false;
        if(page * rows < total){
            loadAll = false;
            ps.setVisibility(View.GONE);
            tv.setText("查看更多...");
            // Drops the last child and then appends the footer, so the footer ends up last and the
            // page does not advance.
            removeViewAt(this.getChildCount()-1);
            this.addView(this.footView);
        }
        else{
            removeView(footView);
            loadAll = true;
        }

    }

    // 不需要刷新页数
    public void restore() {
        isLoading = false;
        if(page * rows < total){
            loadAll = false;
            ps.setVisibility(View.GONE);
            tv.setText("查看更多...");
            // Adds the footer only when the layout has no children. Otherwise the views stay as
            // they are.
            if(getChildCount() == 0) this.addFooterView(footView);
        }
        else{
            removeView(footView);
            loadAll = true;
        }

    }


	public void loadMore() {
		ps.setVisibility(View.VISIBLE);
		tv.setText("加载中...");
	}

}
