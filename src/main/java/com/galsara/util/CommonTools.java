/*
 * Static Android helpers for toasts that may be requested from any thread, screen metrics,
 * status-bar height, hiding the soft keyboard and trimming a fragment back stack.
 */
package com.galsara.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 通用工具：提示、屏幕信息、软键盘、Fragment回退栈
 */
public class CommonTools {
	private CommonTools() {

	}

	/**
	 * 显示提示。可在任意线程调用，非主线程时转到主线程显示；消息为null时不显示。
	 */
	public static void showToast(final Context context, final String message) {
		if (context == null || message == null) {
			return;
		}
		// A Toast needs a looper thread and a worker thread has none by default, so off the main
		// thread the call is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 获取屏幕信息（宽高像素、密度）
	 */
	public static DisplayMetrics getScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取状态栏高度（像素）
	 */
	public static int getStatusBarHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimension, and 0 pixels is returned
		// in that case.
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 隐藏当前焦点的软键盘
	 */
	public static void hideKeyBoard(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			// With no focused view there is no window token to close the keyboard against, so
			// nothing is done.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 回退到回退栈中的第一个Fragment，其上的全部出栈
	 */
	public static void popAllFragmentsExceptTheBottomOne(FragmentManager fragmentMgr) {
		if (fragmentMgr.getBackStackEntryCount() > 1) {
			// Flag 0 pops everything above the given entry but not the entry itself: with 4
			// entries, 3 are popped and the first stays. With 0 or 1 entries there is nothing
			// above the bottom one.
			fragmentMgr.popBackStack(fragmentMgr.getBackStackEntryAt(0).getId(), 0);
		}
	}
}
