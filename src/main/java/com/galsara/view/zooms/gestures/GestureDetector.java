/*
 * Contract for a touch handler that takes motion events, reports whether scaling is in progress
 * and notifies a gesture listener.
 */
package com.galsara.view.zooms.gestures;

import android.view.MotionEvent;

/**
 * 
 * @Description 手势监听接口
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);
    
    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
