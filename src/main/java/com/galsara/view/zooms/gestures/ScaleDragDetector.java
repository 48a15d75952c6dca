/*
 * Turns raw touch events into scale, drag and fling callbacks for one OnGestureListener. Each
 * event goes first to the ScaleGestureDetector, whose onScale relays the factor and focus point.
 * The event then passes through a switch that follows one active pointer for dragging and feeds a
 * VelocityTracker for a fling on release. onTouchEvent always returns true so the view keeps
 * receiving the rest of the gesture.
 */
package com.galsara.view.zooms.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 
 * @Description 双指缩放（ScaleGestureDetector）加单指拖动、抛掷的手势识别，结果回调给OnGestureListener
 */
public class ScaleDragDetector implements GestureDetector,
		ScaleGestureDetector.OnScaleGestureListener {

	private static final int INVALID_POINTER_ID = -1;

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;

	public ScaleDragDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			// findPointerIndex gives -1 when no pointer is tracked, such as after endGesture, and
			// the move is then ignored.
			int index = ev.findPointerIndex(mActivePointerId);
			if (index < 0) {
				break;
			}
			float x = ev.getX(index);
			float y = ev.getY(index);
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			if (!mIsDragging) {
				// The last position stays at the down point until the slop is passed. With slop 8,
				// a finger at 5 and then 10 pixels away starts the drag, and the first onDrag gets
				// all 10.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				// 缩放过程中只记位置，不拖动
				if (!isScaling() && mListener != null) {
					mListener.onDrag(dx, dy);
				}
				mLastTouchX = x;
				mLastTouchY = y;
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// 抬起的是当前跟踪的手指时，改为跟踪另一根
			int pointerIndex = ev.getActionIndex();
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				// Index 0 or 1 is the finger that stays down; its position becomes the new
				// reference so the drag does not jump.
				int newIndex = pointerIndex == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newIndex);
				mLastTouchX = ev.getX(newIndex);
				mLastTouchY = ev.getY(newIndex);
			}
			break;
		}

		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null && !isScaling()) {
				mVelocityTracker.addMovement(ev);
				// 1000 gives velocities in pixels per second, the unit of the minimum fling
				// velocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				float vy = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity
						&& mListener != null) {
					mListener.onFling(mLastTouchX, mLastTouchY, vx, vy);
				}
			}
			// Recycling the tracker and clearing the pointer id make later moves do nothing until
			// the next ACTION_DOWN.
			endGesture();
			break;

		case MotionEvent.ACTION_CANCEL:
			endGesture();
			break;
		}
		return true;
	}

	private void endGesture() {
		mActivePointerId = INVALID_POINTER_ID;
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
			// Returning false tells ScaleGestureDetector the event was not handled, so it keeps
			// accumulating span until a usable factor arrives.
			return false;
		}
		if (mListener != null) {
			mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on with the scale gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
