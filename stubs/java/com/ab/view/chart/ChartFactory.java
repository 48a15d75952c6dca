/*
 * Stand-in for AndBase's chart ChartFactory (com.ab.view.chart), which no registry serves:
 * getPieChartView gives a View that draws a CategorySeries as a pie with Canvas.drawArc, slice i
 * in series renderer i's colour and with a sweep of its value's share of the total, plus the
 * title, labels, values and legend that the DefaultRenderer's settings ask for. With zoom
 * enabled, two fingers enlarge the pie up to the renderer's zoom rate. Written from the app's
 * callers.
 */
package com.ab.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ChartFactory {
	private ChartFactory() {

	}

	public static View getPieChartView(Context context, CategorySeries series,
			DefaultRenderer renderer) {
		return new PieChartView(context, series, renderer);
	}

	private static class PieChartView extends View {
		private final CategorySeries mSeries;
		private final DefaultRenderer mRenderer;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mOval = new RectF();
		private final float mDensity;
		private final ScaleGestureDetector mScaleDetector;
		private float mZoom = 1;

		PieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
			super(context);
			mSeries = series;
			mRenderer = renderer;
			mDensity = context.getResources().getDisplayMetrics().density;
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float max = Math.max(1, mRenderer.getZoomRate());
							mZoom = Math.max(1, Math.min(max, mZoom * detector.getScaleFactor()));
							invalidate();
							return true;
						}
					});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!mRenderer.isZoomEnabled()) {
				return super.onTouchEvent(event);
			}
			mScaleDetector.onTouchEvent(event);
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(mRenderer.getBackgroundColor());
			int count = mSeries.getItemCount();
			float left = getPaddingLeft();
			float top = getPaddingTop();
			float right = getWidth() - getPaddingRight();
			float bottom = getHeight() - getPaddingBottom();

			// 标题
			String title = mSeries.getTitle();
			if (mRenderer.getChartTitleTextSize() > 0 && title != null) {
				float size = mRenderer.getChartTitleTextSize() * mDensity;
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextSize(size);
				mPaint.setColor(mRenderer.getLabelsColor());
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(title, (left + right) / 2, top + size, mPaint);
				top += size * 1.5f;
			}

			// 注解：每项一行，色块加名称
			if (mRenderer.isShowLegend()) {
				float size = mRenderer.getLegendTextSize() * mDensity;
				float lineHeight = size * 1.5f;
				mPaint.setTextSize(size);
				mPaint.setTextAlign(Paint.Align.LEFT);
				bottom -= lineHeight * count;
				for (int i = 0; i < count; i++) {
					float y = bottom + lineHeight * (i + 1);
					mPaint.setColor(getSliceColor(i));
					canvas.drawRect(left, y - size, left + size, y, mPaint);
					mPaint.setColor(mRenderer.getLabelsColor());
					canvas.drawText(mSeries.getCategory(i), left + size * 1.5f, y, mPaint);
				}
			}

			double total = 0;
			for (int i = 0; i < count; i++) {
				total += Math.max(0, mSeries.getValue(i));
			}
			float half = Math.min(right - left, bottom - top) / 2;
			if (total <= 0 || half <= 0) {
				return;
			}
			boolean showText = mRenderer.isShowLabels() || mRenderer.isDisplayValues();
			// 有标签时给文字留出空间
			float radius = half * (showText ? 0.65f : 0.8f);
			radius = Math.min(radius * mRenderer.getScale() * mZoom, half);
			float cx = (left + right) / 2;
			float cy = (top + bottom) / 2;
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

			float textSize = mRenderer.getLabelsTextSize() * mDensity;
			float start = 0;
			for (int i = 0; i < count; i++) {
				double value = Math.max(0, mSeries.getValue(i));
				float sweep = (float) (360 * value / total);
				if (sweep <= 0) {
					continue;
				}
				mPaint.setColor(getSliceColor(i));
				canvas.drawArc(mOval, start, sweep, true, mPaint);
				if (showText) {
					String text = "";
					if (mRenderer.isShowLabels()) {
						text = mSeries.getCategory(i);
					}
					if (mRenderer.isDisplayValues()) {
						text = text + (text.length() > 0 ? " " : "") + formatValue(mSeries.getValue(i));
					}
					double angle = Math.toRadians(start + sweep / 2);
					float r = radius + textSize;
					float x = cx + (float) (Math.cos(angle) * r);
					float y = cy + (float) (Math.sin(angle) * r);
					mPaint.setTextSize(textSize);
					mPaint.setColor(mRenderer.getLabelsColor());
					mPaint.setTextAlign(Math.cos(angle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
					canvas.drawText(text, x, y + textSize / 3, mPaint);
				}
				start += sweep;
			}
		}

		private int getSliceColor(int index) {
			int rendererCount = mRenderer.getSeriesRendererCount();
			return rendererCount > 0 ? mRenderer.getSeriesRendererAt(index % rendererCount).getColor()
					: Color.GRAY;
		}

		private static String formatValue(double value) {
			return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
		}
	}
}
