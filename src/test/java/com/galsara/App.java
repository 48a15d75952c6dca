package com.galsara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.activity.MainActivity;
import com.galsara.util.net.Common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity as the launcher does and lets its main looper and worker threads run. */
public class App {
	public final MainActivity activity;

	public App(MainActivity activity) {
		this.activity = activity;
	}

	/** Starts the app and waits for the login screen that LaunchFragment hands on to. */
	public static App start() {
		App app = launch();
		app.visible("loginFragment");
		return app;
	}

	/** Puts the stand-in server back to its seed data and starts the app, as the launcher does. */
	public static App launch() {
		resetServer();
		// setup() runs create, start, resume and visible, as a real launch would.
		return new App(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	public static void resetServer() {
		try {
			// Resets the server data so every test starts from the same state, and fails at once
			// when unreachable.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/__reset").openConnection();
			if (connection.getResponseCode() != 200) {
				throw new AssertionError("stand-in server: reset answered " + connection.getResponseCode());
			}
		} catch (IOException e) {
			throw new AssertionError("stand-in server not running: bash stubs/server/start.sh", e);
		}
	}

	/** Runs the main looper (and its delayed messages) until the condition holds. */
	public void waitUntil(String what, BooleanSupplier condition) {
		// A wall-clock limit of 20 s; each step also moves the looper clock on by 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			step();
		}
		// One more step after the condition holds, so messages it set off can settle.
		step();
	}

	/** One slice of time: worker threads get to run, then the main looper catches up. */
	public void step() {
		try {
			// A real sleep lets worker threads progress; idleFor only advances the paused main
			// looper.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@SuppressWarnings("unchecked")
	public <T extends Fragment> T visible(final String tag) {
		waitUntil("fragment " + tag, () -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible();
		});
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Logs in through the login screen and returns the home screen that the app opens. */
	public <T extends Fragment> T login(String user, String password, String homeTag) {
		type(activity.findViewById(R.id.etUserName), user);
		type(activity.findViewById(R.id.etPassword), password);
		click(activity.findViewById(R.id.btnLogin));
		return visible(homeTag);
	}

	/** Taps the view, as a user would, and lets the app answer. */
	public void click(View view) {
		// performClick is false when no click listener is set, which counts as a failure.
		if (!view.performClick()) {
			throw new AssertionError("nothing answers a tap on " + view);
		}
		step();
	}

	public void click(Fragment fragment, int id) {
		click(fragment.getView().findViewById(id));
	}

	public static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	/** Waits for a toast with exactly this text. */
	public void toast(final String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Calls the server as the app does, with the logged-in user's session; gives the JSON answer. */
	public String api(String url, String... params) {
		return Common.requestApiByPost(activity, url, params);
	}

	/** The texts of the shown TextViews (buttons and fields too) under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden subtrees are skipped whole; INVISIBLE and GONE both count as hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out so the list holds only what a user reads.
			if (text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
