package com.galsara.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.galsara.R;

import java.util.HashMap;

public class ProgressUtil {
	private ProgressUtil() {

	}
	
	/**
	 * Shared static state: showCount counts nested show requests, and the overlay hides only when it
	 * drops back to zero.
	 */
	static HashMap<String, Integer> lodingmap;
	static int showCount = 0;

	public static void getProgressDialog(Context context) {
		try {
			showCount++;
			createProgressDialog(context);
		} catch (Exception e) {
		}

	}

	static Context _context;
	static Boolean progressShowing = false;

	private static Handler timeH = new Handler();

	/**
	 * Hiding is delayed 700 ms so a show that follows soon after can cancel the pending fade-out
	 * instead of flickering.
	 */
	public static void dimissProgressDialog(Context context) {
		try {
			showCount--;
			if (showCount <= 0) {
				timeH.postDelayed(runnable, 700);
				// Resets to zero so extra dismiss calls cannot leave the counter negative.
				showCount = 0;
			}

		} catch (Exception e) {
		}

	}

	static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				timeH.removeCallbacks(runnable);
				final View view = ((Activity) _context)
						.findViewById(R.id.progressLoading);
				new AnimationController().fadeOut(view, 100, 0);
				progressShowing = false;
			} catch (Exception e) {
			}

		}
	};

	/**
	 * The context must be an Activity whose layout contains progressLoading; otherwise the cast or
	 * lookup fails and the exception is swallowed.
	 */
	private static void createProgressDialog(Context context) {
		try {
			_context = context;
			// A fade-out still pending from a dismiss just before is cancelled, so the overlay
			// stays for this request.
			timeH.removeCallbacks(runnable);
			if (progressShowing == false) {
				progressShowing = true;

				final View view = ((Activity) _context)
						.findViewById(R.id.progressLoading);
				AnimationController animationController = new AnimationController();
				animationController.fadeIn(view, 100, 0);
				if (view.getVisibility() != View.VISIBLE) {
					view.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Consumes every touch so views under the overlay cannot be pressed
							// while loading.
							return true;// 拦截touch事件，以屏蔽view
						}
					});
				}

			}
		} catch (Exception e) {
		}

	}

}
