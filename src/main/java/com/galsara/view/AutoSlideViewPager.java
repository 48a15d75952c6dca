package com.galsara.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class AutoSlideViewPager extends ViewPager {
	public AutoSlideViewPager(android.content.Context context,
			android.util.AttributeSet attrs) {
		super(context, attrs);
	}
	private boolean attached;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.attached = true;
		// Sliding stopped while detached starts again; one timer only, as in setAdapter.
		removeCallbacks(action);
		if (getAdapter() != null) {
			postDelayed(action, 8000);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.attached = false;
	}
	/**
	 * Advances one page every 8000 ms, wrapping from the last page back to 0, and reschedules
	 * itself only while attached; onAttachedToWindow starts it again.
	 */
	private Runnable action = new Runnable() {
		@Override
		public void run() {
			if (attached) {
				// An adapter with zero pages gives next = 0, so setCurrentItem(0) runs on an empty
				// pager.
				int count = getAdapter().getCount();
				int current = getCurrentItem();
				int next = current + 1;
				next = next >= count ? 0 : next;
				setCurrentItem(next, true);
				postDelayed(action, 8000);
			}
		}
	};
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		 // A timer already posted is dropped first, so setting the adapter twice keeps one timer.
		 removeCallbacks(action);
		 postDelayed(action, 8000);
	}

}
