/*
 * Checks the login screen. An empty form is refused with a message. A wrong password shows the
 * server's refusal, and its connection goes to port 443. A right password opens the role's home. A
 * new MainActivity then shows the remembered user name, an empty password field and no stored
 * password. connections() records the hosts contacted by swapping the JVM-wide ProxySelector for
 * the length of one action.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.galsara.activity.MainActivity;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: logging in checks the fields, shows the server's refusal, remembers the user name (not the password) and opens the home of the role. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** The address:port of each connection that the app opens while the action runs (every socket asks the ProxySelector). */
	static List<String> connections(Runnable action) {
		// The list is synchronized because select may be called from the app's request threads
		// rather than the test thread.
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// The current selector is kept so each lookup can be handed on to it and it can be put
		// back afterwards.
		final ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				seen.add(uri.getHost() + ":" + uri.getPort());
				// Delegating keeps the app's connections working as before; only the host and port
				// are noted.
				return online.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				online.connectFailed(uri, address, e);
			}
		});
		try {
			action.run();
		} finally {
			// Restoring in finally puts the normal selector back even when the action's own
			// assertion throws.
			ProxySelector.setDefault(online);
		}
		return seen;
	}

	@Test
	public void customerStaffLandsOnTheCompanyHomeAndIsRemembered() {
		App app = App.start();
		app.click(app.activity.findViewById(R.id.btnLogin));
		app.toast(app.activity.getString(R.string.loginMessageIsEmpty));

		App.type(app.activity.findViewById(R.id.etUserName), "company_staff");
		App.type(app.activity.findViewById(R.id.etPassword), "654321");
		List<String> seen = connections(() -> {
			app.click(app.activity.findViewById(R.id.btnLogin));
			app.toast("用户名或密码错误");
		});
		assertTrue("the password goes over https: " + seen, seen.contains("127.0.0.1:443"));

		app.login("company_staff", "123456", "customerCompanyMainFragment");

		// A second activity, started in the same test, reads what the first one saved.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		new App(again).visible("loginFragment");
		assertEquals("company_staff", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
		// The loginParam preferences must not hold a password key at all, not merely an empty
		// value.
		assertFalse(again.getSharedPreferences("loginParam", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void agencyUserLandsOnTheAgencyHome() {
		// All the checking lies in the login helper reaching the agency home fragment named as its
		// third argument.
		App.start().login("agent_admin", "123456", "finanicialCompanyMainFragment");
	}
}
