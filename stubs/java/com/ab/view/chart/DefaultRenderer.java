/*
 * Stand-in for AndBase's chart DefaultRenderer (com.ab.view.chart), which no registry serves:
 * how the pie of ChartFactory (the stand-in) is drawn - background, title, labels, values,
 * legend, size, pinch zoom - and the slice renderers. Written from the setters the app calls.
 * Text sizes are in dp; the zoom rate is the largest pinch zoom.
 */
package com.ab.view.chart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private int mBackgroundColor = Color.TRANSPARENT;
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private int mLabelsColor = Color.LTGRAY;
	private float mLegendTextSize = 12;
	private boolean mDisplayValues;
	private boolean mShowLabels = true;
	private boolean mShowLegend = true;
	private boolean mZoomEnabled;
	private float mZoomRate = 1.5f;
	private float mScale = 1;
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	/** 0 means no title */
	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	public boolean isDisplayValues() {
		return mDisplayValues;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public void setShowLabels(boolean show) {
		mShowLabels = show;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	public boolean isZoomEnabled() {
		return mZoomEnabled;
	}

	public void setZoomEnabled(boolean enabled) {
		mZoomEnabled = enabled;
	}

	public float getZoomRate() {
		return mZoomRate;
	}

	public void setZoomRate(float rate) {
		mZoomRate = rate;
	}

	public float getScale() {
		return mScale;
	}

	/** Pie size factor */
	public void setScale(float scale) {
		mScale = scale;
	}
}
