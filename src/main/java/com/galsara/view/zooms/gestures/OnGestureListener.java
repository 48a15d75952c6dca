/*
 * Callbacks that report drag offsets, a fling's start point and velocity, and a scale factor
 * around a focus point.
 */
package com.galsara.view.zooms.gestures;

/**
 * 
 * @Description 手势监听器，回调相关事件
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
