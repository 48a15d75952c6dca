/*
 * Robolectric tests of push handling after login. start keeps the ActivityController so that push
 * can deliver an Intent to the running MainActivity through newIntent. assertPushStarted reads the
 * PushManager log tag to prove the push service was started once, with the expected key. A
 * customer's push switches the helper screen to the tab its opentype names. An agency's push opens
 * the customer list and marks the company whose id it carries, reloading from the first page. Both
 * tests end by pushing while every connection fails and checking that the lists can be used again.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsara.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 24: the push service starts after login; a push opens the helper (customer) or the customer list with the company marked (agency). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Set by start and used by push. It belongs to the instance, so each test must call start
	 * before any push.
	 */
	private ActivityController<MainActivity> controller;

	/** As App.start(), but keeps the controller that the system's pushes go through. */
	private App start() {
		App.resetServer();
		// setup() takes the activity through create, start and resume, so it is running when
		// pushes arrive.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		App app = new App(controller.get());
		app.visible("loginFragment");
		return app;
	}

	/** Delivers the push's Intent to the running singleTask activity, as the system does. */
	private void push(App app, String openType, String companyId) {
		Intent intent = new Intent(app.activity, MainActivity.class);
		intent.putExtra("push", true);
		intent.putExtra("opentype", openType);
		intent.putExtra("companyid", companyId);
		// newIntent hands the Intent to the existing activity instead of building another.
		// app.step() follows so the test sees the outcome.
		controller.newIntent(intent);
		app.step();
	}

	private static void assertPushStarted() {
		List<String> started = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
			started.add(item.msg);
		}
		// Comparing the whole list's string demands exactly one log line. A second start or a
		// different key would fail it.
		assertEquals("[startWork loginType=0 apiKey=galsara_push_key]", started.toString());
	}

	/** The companies the list shows, each with "*" when its new-message mark is shown. */
	private static List<String> rows(App app, Fragment list) {
		ViewGroup lv = (ViewGroup) list.getView().findViewById(R.id.lvCustomerCompanyForAccount);
		// The list being enabled again is read as its load being done. More than three children
		// means the header plus at least three rows.
		app.waitUntil("customer rows", () -> lv.isEnabled() && lv.getChildCount() > 3);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.tvCompanyName);
			// Rows without a company name view, such as the pull header, are skipped, and only the
			// first three named rows are kept.
			if (name != null && out.size() < 3) {
				// For example, a visible ivNew on the second row turns its entry into the name
				// followed by "*".
				boolean marked = lv.getChildAt(i).findViewById(R.id.ivNew).getVisibility() == View.VISIBLE;
				out.add(name.getText() + (marked ? "*" : ""));
			}
		}
		return out;
	}

	@Test
	public void customerPushOpensTheHelperOnTheTabItNames() {
		App app = start();
		app.login("company_admin", "123456", "customerCompanyMainFragment");
		assertPushStarted();

		// An empty companyid, as for a customer, so the opentype alone picks the tab.
		push(app, "czdmessage", "");
		Fragment helper = app.visible("smallHelperFragment");
		app.visible("askListFragment");
		assertTrue(helper.getView().findViewById(R.id.btnAsk).isSelected());
		// The main screen stays in the manager but is hidden beneath the helper.
		assertFalse(app.activity.getSupportFragmentManager().findFragmentByTag("customerCompanyMainFragment").isVisible());

		push(app, "notice", "");
		// assertSame shows that the second push reuses the helper already shown instead of adding
		// another.
		assertSame(helper, app.visible("smallHelperFragment"));
		app.visible("noticeListFragment");
		assertTrue(helper.getView().findViewById(R.id.btnNotice).isSelected());
		assertFalse(app.activity.getSupportFragmentManager().findFragmentByTag("askListFragment").isVisible());
		assertEquals(2, app.activity.getSupportFragmentManager().getBackStackEntryCount());

		// a push whose reload fails leaves both lists to be used again
		View notices = app.visible("noticeListFragment").getView().findViewById(R.id.lvNotice);
		View asks = app.activity.getSupportFragmentManager().findFragmentByTag("askListFragment").getView().findViewById(R.id.lvAsk);
		// offline clears earlier toasts, runs these steps with every connection failing and then
		// expects the network-error toast.
		SharedRulesTest.offline(app, () -> {
			push(app, "notice", "");
			app.waitUntil("both lists answered", () -> notices.isEnabled() && asks.isEnabled());
		});
	}

	@Test
	public void agencyPushOpensTheCustomerListWithTheCompanyMarked() {
		App app = start();
		app.login("agent_admin", "123456", "finanicialCompanyMainFragment");
		assertPushStarted();

		// Company id 2 marks the second named row, so the "*" appears only there.
		push(app, "notice", "2");
		Fragment list = app.visible("customerCompanyFragment");
		assertEquals("[华夏商贸有限公司, 东方建材有限公司*, 明远科技有限公司]", rows(app, list).toString());

		// A second push reuses the same list and moves the mark to company 1, clearing it from
		// company 2.
		push(app, "notice", "1");
		assertSame(list, app.visible("customerCompanyFragment"));
		assertEquals("[华夏商贸有限公司*, 东方建材有限公司, 明远科技有限公司]", rows(app, list).toString());

		ListView lv = (ListView) list.getView().findViewById(R.id.lvCustomerCompanyForAccount);
		// performItemClick calls the list's item-click handling directly, without any touch
		// events.
		lv.performItemClick(lv.getChildAt(2), 2, 0); // 东方建材 (the pull header is row 0)
		app.visible("smallHelperFragment");

		// A push while the helper is open removes the helper from the manager, not just hides it,
		// and shows the list again.
		push(app, "notice", "3");
		FragmentManager fm = app.activity.getSupportFragmentManager();
		Fragment again = app.visible("customerCompanyFragment");
		assertNull(fm.findFragmentByTag("smallHelperFragment"));
		assertEquals("[华夏商贸有限公司, 东方建材有限公司, 明远科技有限公司*]", rows(app, again).toString());
		assertEquals(2, fm.getBackStackEntryCount());
		assertFalse(fm.findFragmentByTag("finanicialCompanyMainFragment").isVisible());

		// A push while the second page is shown loads the list again from its first page.
		ListView shown = (ListView) again.getView().findViewById(R.id.lvCustomerCompanyForAccount);
		// Selecting the last item scrolls to the bottom, which asks for the second page. 23 rows
		// means the first page's 20 plus 3 more.
		shown.setSelection(shown.getCount() - 1);
		app.waitUntil("second page", () -> CustomerListTest.rows(shown).size() == 23);
		// After this push the list drops back to its first 20 rows. The company it marks (row 21,
		// checked below) only shows its mark once the second page is fetched again.
		push(app, "notice", "22");
		app.waitUntil("list reloaded", shown::isEnabled);
		assertEquals(20, CustomerListTest.rows(shown).size());
		shown.setSelection(shown.getCount() - 1);
		app.waitUntil("second page again", () -> CustomerListTest.rows(shown).size() == 23);
		// getView(22, null, shown) builds the row fresh from the adapter, so it checks the
		// adapter's data rather than a recycled child.
		View jiahe = shown.getAdapter().getView(22, null, shown); // row 21 (the pull header is row 0)
		assertEquals("嘉禾印刷有限公司", ((TextView) jiahe.findViewById(R.id.tvCompanyName)).getText().toString());
		assertEquals(View.VISIBLE, jiahe.findViewById(R.id.ivNew).getVisibility());

		// a push whose reload fails leaves the list to be used again
		SharedRulesTest.offline(app, () -> {
			push(app, "notice", "1");
			app.waitUntil("list answered", shown::isEnabled);
		});
	}
}
