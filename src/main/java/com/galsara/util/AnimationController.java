/*
 * Fades a view in or out with an AlphaAnimation, setting its visibility at the start so layout and
 * touch already reflect the end state.
 */
package com.galsara.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 视图的淡入淡出
 */
public class AnimationController {

	/**
	 * 淡入：视图立即设为可见，透明度由0到1
	 */
	public void fadeIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(durationMillis);
		// During the start offset the view is already VISIBLE; the animation's starting alpha of 0
		// is what keeps it hidden until the fade begins.
		animation.setStartOffset(delayMillis);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/**
	 * 淡出：透明度由1到0。视图随即设为GONE（父视图仍会画完动画），
	 * 所以即使动画不运行，视图也不会留下来拦截点击
	 */
	public void fadeOut(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}
}
