/*
 * Tests that call onBackPressed directly on the activity and check three things: whether the
 * loading overlay is hidden, whether a pushed screen is popped back to the home fragment, and
 * whether the activity is finishing. Toast text and toast counts show when the quit prompt
 * appeared. loaded advances the main looper and waits until the overlay is gone, so each back
 * press sees a settled screen.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 25: the back key hides the loading overlay first, returns from an opened screen, and quits a home screen only when pressed twice within 2 s. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
	/** Runs the main looper past the overlay's 700 ms fade-out delay, until it is GONE. */
	private static void loaded(App app) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		app.waitUntil("loading overlay gone", () -> app.activity.findViewById(R.id.progressLoading).getVisibility() == View.GONE);
	}

	@Test
	public void backWhileLoadingOnlyHidesTheOverlay() {
		App app = App.start();
		View overlay = app.activity.findViewById(R.id.progressLoading);
		App.type(app.activity.findViewById(R.id.etUserName), "agent_admin");
		App.type(app.activity.findViewById(R.id.etPassword), "654321");
		app.click(app.activity.findViewById(R.id.btnLogin));
		// A wrong password is tried first, and loaded clears its overlay before the real login.
		app.toast("用户名或密码错误");
		loaded(app);

		App.type(app.activity.findViewById(R.id.etPassword), "123456");
		// performClick is called and no time is idled, so the overlay is checked while the login
		// request is still outstanding.
		app.activity.findViewById(R.id.btnLogin).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		app.activity.onBackPressed();
		// The first back press only hides the overlay: the activity keeps running and the login
		// still reaches the home screen.
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(app.activity.isFinishing());
		app.visible("finanicialCompanyMainFragment");

		loaded(app);
		app.activity.onBackPressed();
		// On a home screen, a single press only shows the quit prompt.
		app.toast(app.activity.getString(R.string.pressAgainToQuite));
		assertFalse(app.activity.isFinishing());
	}

	@Test
	public void backReturnsToTheHomeWhichQuitsOnASecondPressWithinTwoSeconds() {
		App app = App.start();
		Fragment home = app.login("company_admin", "123456", "customerCompanyMainFragment");
		app.click(home, R.id.ivXiaomishu);
		Fragment helper = app.visible("smallHelperFragment");
		app.click(helper, R.id.btnAsk);
		app.visible("askListFragment");
		loaded(app);

		app.activity.onBackPressed();
		assertSame(home, app.visible("customerCompanyMainFragment"));
		// Back from the ask list pops straight to the same home instance and removes the helper
		// fragment. The latest toast is still the login one, so no quit prompt appeared.
		assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("smallHelperFragment"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		String quit = app.activity.getString(R.string.pressAgainToQuite);
		app.activity.onBackPressed();
		app.toast(quit);
		long first = System.currentTimeMillis();
		// Wall-clock time must pass the 2000 ms window, so the next press counts as a first press
		// again. It shows one more toast and does not finish the activity.
		app.waitUntil("more than 2 s", () -> System.currentTimeMillis() - first > 2000);
		int shown = ShadowToast.shownToastCount();
		app.activity.onBackPressed();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertFalse(app.activity.isFinishing());

		// Pressed again at once, inside the window, the activity finishes.
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}
}
