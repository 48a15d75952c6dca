package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.galsara.bean.UserInfo;
import com.galsara.util.SharedPreferenceUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: a failed connection's message and the loading overlay, and the logged-in user kept in preferences until a logout. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
	/** Every connection the app opens fails (through a proxy nothing listens on), as on a device without network. */
	static final ProxySelector OFFLINE = new ProxySelector() {
		@Override
		public List<Proxy> select(URI uri) {
			return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	};

	/** A finger's tap on the view's centre, given to the window as the touch screen does: the loading overlay above would take it. */
	private static void tap(App app, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		app.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		app.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		app.step();
	}

	/** Runs the main looper past the overlay's 700 ms fade-out delay. */
	private static void loaded(App app) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		app.step();
	}

	@Test
	public void aFailedConnectionShowsTheNetworkErrorAndTheOverlayLetsTapsThroughAfterAnAnswer() {
		App app = App.start();
		View overlay = app.activity.findViewById(R.id.progressLoading);
		App.type(app.activity.findViewById(R.id.etUserName), "company_admin");
		App.type(app.activity.findViewById(R.id.etPassword), "123456");
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(OFFLINE);
		try {
			tap(app, app.activity.findViewById(R.id.btnLogin));
			app.toast("网络错误");
		} finally {
			ProxySelector.setDefault(online);
		}
		loaded(app);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("loginFragment").isVisible());

		tap(app, app.activity.findViewById(R.id.btnLogin));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		Fragment home = app.visible("customerCompanyMainFragment");
		loaded(app);
		assertEquals(View.GONE, overlay.getVisibility());
		tap(app, home.getView().findViewById(R.id.ivSetting));
		app.visible("settingFragment");
	}

	@Test
	public void theLoggedInCustomerIsKeptWithItsServiceAgencyUntilALogout() {
		App app = App.start();
		Fragment home = app.login("company_admin", "123456", "customerCompanyMainFragment");
		UserInfo kept = SharedPreferenceUtils.getUserInfo(app.activity);
		assertEquals("4", kept.userid);
		assertEquals(3, kept.getUserType());
		assertEquals("1", kept.adminagentid); // the server's "0" for a customer: its company's service agency stands in

		app.click(home, R.id.ivSetting);
		app.click(app.visible("settingFragment"), R.id.btnExit);
		app.visible("loginFragment");
		UserInfo cleared = SharedPreferenceUtils.getUserInfo(app.activity);
		assertEquals("", cleared.userid);
		assertEquals(-1, cleared.getUserType());
		assertEquals("", cleared.adminagentid);
	}
}
