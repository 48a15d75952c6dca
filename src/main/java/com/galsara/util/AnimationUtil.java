/*
 * Applies the app's slide transitions to a fragment transaction.
 */
package com.galsara.util;

import android.support.v4.app.FragmentTransaction;

import com.galsara.R;

/**
 * Fragment切换动画
 */
public class AnimationUtil {
	private AnimationUtil() {

	}

	/**
	 * 新页面从右侧进入、旧页面向左退出；返回时反向
	 */
	public static void startFragmentsAnimationWithRightInLeftOut(FragmentTransaction fTrans) {
		// Arguments are enter, exit, popEnter and popExit; they only affect operations added to
		// fTrans after this call.
		fTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
