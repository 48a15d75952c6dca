package com.galsara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsara.activity.MainActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts MainActivity as the launcher does and lets its main looper and worker threads run. */
public class App {
	public final MainActivity activity;

	private App(MainActivity activity) {
		this.activity = activity;
	}

	/** Puts the stand-in server back to its seed data, starts the app and waits for the login screen. */
	public static App start() {
		resetServer();
		App app = new App(Robolectric.buildActivity(MainActivity.class).setup().get());
		app.visible("loginFragment");
		return app;
	}

	public static void resetServer() {
		try {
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
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			step();
		}
		step();
	}

	/** One slice of time: worker threads get to run, then the main looper catches up. */
	public void step() {
		try {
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

	/** The texts of the shown TextViews (buttons and fields too) under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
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
