/*
 * Makes an ImageView zoomable and draggable by driving its image matrix. The image is drawn with
 * mBaseMatrix, which fits it centred in the view, followed by mSuppMatrix, which holds the user's
 * zoom and pan. onDrag, onScale and the fling runnable change only mSuppMatrix, then call
 * checkAndDisplayMatrix to keep the image in bounds and apply the product. Touches reach
 * ScaleDragDetector through onTouch, and the detector calls back into these listener methods.
 * onPreDraw refits when the drawable or content size changes, which discards the user's zoom and
 * pan.
 */
package com.galsara.view.zooms;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.galsara.view.zooms.gestures.GestureDetector;
import com.galsara.view.zooms.gestures.OnGestureListener;
import com.galsara.view.zooms.gestures.ScaleDragDetector;

/**
 * 
 * @Description 给ImageView加上双指缩放和拖动。图片（可在之后才加载）按比例适应视图居中显示，
 *              缩放范围为适应大小的1到3倍，拖动时图片边缘不离开视图。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnPreDrawListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final OverScroller mScroller;

	// 适应视图的基础矩阵、用户缩放拖动的矩阵及二者合成的显示矩阵
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	// 上次适应时的图片和视图大小，变化时重新适应
	private Drawable mFittedDrawable;
	private int mFittedWidth = -1;
	private int mFittedHeight = -1;

	/**
	 * Last scroller position the image was moved to; the fling runnable moves the image by the
	 * change since then.
	 */
	private int mFlingX, mFlingY;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.getViewTreeObserver().addOnPreDrawListener(this);
		mScroller = new OverScroller(imageView.getContext());
		mGestureDetector = new ScaleDragDetector(imageView.getContext());
		mGestureDetector.setOnGestureListener(this);
		// Before layout the view's size is 0, so the base matrix stays identity until onPreDraw
		// sees the real size and refits.
		updateBaseMatrix();
	}

	@Override
	public boolean onPreDraw() {
		if (mImageView.getDrawable() != mFittedDrawable
				|| getImageViewWidth() != mFittedWidth
				|| getImageViewHeight() != mFittedHeight) {
			updateBaseMatrix();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			// Without a drawable the touch is not consumed and passes on.
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any running fling, so the runnable finds the scroller finished and
			// stops reposting.
			mScroller.forceFinished(true);
			// 拖动图片时不让父视图拦截
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// The scale is clamped to 1 to 3 times the fitted size. At 2.8 with factor 1.2, the target
		// 3.36 becomes 3.0 and the applied factor is 3.0 / 2.8, about 1.07. At a limit already,
		// target equals scale and nothing changes.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		if (target != scale) {
			float factor = target / scale;
			mSuppMatrix.postScale(factor, factor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		// 以图片左上角在视图外的距离为滚动位置
		mFlingX = Math.round(-rect.left);
		mFlingY = Math.round(-rect.top);
		// The bounds include the current position, so a centred image with a negative start is
		// still inside its range. For example, left -200, width 1500 and view width 1000 give
		// start 200 and a range of 0 to 500.
		int maxX = Math.max(mFlingX, Math.round(rect.width() - viewWidth));
		int maxY = Math.max(mFlingY, Math.round(rect.height() - viewHeight));
		int minX = Math.min(mFlingX, 0);
		int minY = Math.min(mFlingY, 0);
		// Velocities are negated because moving the finger right shifts the image right, which
		// lowers the scroll position.
		mScroller.fling(mFlingX, mFlingY, Math.round(-velocityX), Math.round(-velocityY),
				minX, maxX, minY, maxY);
		mImageView.postOnAnimation(mFlingRunnable);
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			// A growing scroll position moves the image left or up, hence the previous value minus
			// the current one.
			mSuppMatrix.postTranslate(mFlingX - x, mFlingY - y);
			checkAndDisplayMatrix();
			mFlingX = x;
			mFlingY = y;
			mImageView.postOnAnimation(this);
		}
	};

	/**
	 * 按图片和视图大小重新计算适应居中的矩阵，并清除用户的缩放和拖动
	 */
	private void updateBaseMatrix() {
		Drawable drawable = mImageView.getDrawable();
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		mFittedDrawable = drawable;
		mFittedWidth = viewWidth;
		mFittedHeight = viewHeight;
		mScroller.forceFinished(true);
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// A zero-sized view, or a drawable without intrinsic size, leaves the base matrix as
		// identity.
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * 图片小于视图的方向居中，大于视图的方向不留空边
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		float dx = 0, dy = 0;
		// Example: with view height 1000, an image 600 tall at top 100 gets dy = 200 - 100 = 100,
		// which centres it. An image taller than the view at top 50 gets dy = -50.
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The shared mDisplayRect is overwritten on every call, so callers read it before calling
		// again.
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * 当前相对适应大小的缩放倍数
	 */
	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// This works because mSuppMatrix only ever receives uniform scales and translations, so
		// its x scale is the zoom relative to the fitted size.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private int getImageViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}
}
