/*
 * Stand-in for AndBase's chart SimpleSeriesRenderer (com.ab.view.chart), which no registry
 * serves: the colour of one pie slice (renderer i colours slice i). Written from the app's
 * callers.
 */
package com.ab.view.chart;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
