/*
 * Checks the phone book from both sides. A customer admin opens it from the home screen inside
 * otherFragment, which also holds a knowledge tab. The test compares the agency and bureau
 * entries, sees that the customer's own number is hidden, dials one bureau and switches between
 * the two tabs. An agency admin reaches the same phone book by picking a customer from its company
 * list, and sees that customer's number, accountant and bureau. text reads the current text of one
 * TextView in a fragment's view.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: a customer's phone book of its tax bureaus and agency (OtherFragment, PhoneBookFragment). */
@RunWith(RobolectricTestRunner.class)
public class TaxPhoneBookTest {
	/**
	 * Casts without checking, so id must name a TextView in f's view, and f must already have a
	 * view.
	 */
	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void customerSeesItsBureausCallsOneAndSwitchesTabs() {
		App app = App.start();
		app.click(app.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivDianhuaben);
		Fragment other = app.visible("otherFragment");
		Fragment book = app.visible("phoneBookFragment");
		app.waitUntil("company", () -> text(book, R.id.tvCompanyName).equals("华夏商贸有限公司"));
		List<String> shown = App.texts(book.getView());
		// The message shown.toString() prints every text found, which makes a missing entry easy
		// to spot.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("鑫诚财务代理有限公司", "李晓梅", "010-62881234",
				"海淀区市场监督管理局", "地址:海淀区海淀南路36号", "乘车路线:地铁4号线海淀黄庄站A口", "010-82691111", "专管员:刘专管",
				"海淀区国家税务局", "010-88412222", "海淀区地方税务局", "010-88413333", "税务登记证:110108551234567")));
		// A customer does not see its own link number; the agency test below expects it to be
		// visible.
		assertEquals(View.GONE, book.getView().findViewById(R.id.tvLinkTel).getVisibility());

		app.click(book, R.id.ivguoshuijuphone);
		// Read straight after the click with no wait, so the call intent must already have been
		// started.
		Intent call = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number dialled is the one listed for 海淀区国家税务局 above.
		assertEquals("tel:010-88412222", call.getData().toString());

		// 电话本 again while it shows, before 知识 was ever opened
		app.click(other, R.id.btnPhone);
		assertTrue(book.isVisible());
		// Pressing the phone tab while it is already showing keeps the phone book on screen and
		// the tab button selected.
		assertTrue(other.getView().findViewById(R.id.btnPhone).isSelected());

		app.click(other, R.id.btnKnowLedge);
		Fragment knowledge = app.visible("financialKnowledgeListFragment");
		// The knowledge list replaces the phone book, and switching back hides the knowledge list
		// again.
		assertFalse(book.isVisible());
		app.click(other, R.id.btnPhone);
		app.visible("phoneBookFragment");
		assertFalse(knowledge.isVisible());
	}

	@Test
	public void agencySeesTheCustomersOwnNumberAndItsAccountant() {
		App app = App.start();
		app.click(app.login("agent_admin", "123456", "finanicialCompanyMainFragment"), R.id.rlSearch);
		Fragment list = app.visible("customerCompanyFragment");
		android.widget.ListView companies = (android.widget.ListView) list.getView().findViewById(R.id.lvCustomerCompanyForAccount);
		// Position 2 is clicked next, so the adapter must hold at least three rows first.
		app.waitUntil("companies", () -> companies.getAdapter().getCount() > 2);
		companies.performItemClick(null, 2, 0);
		Fragment book = app.visible("phoneBookFragment");
		app.waitUntil("company", () -> text(book, R.id.tvCompanyName).equals("东方建材有限公司"));
		// For the agency, the customer's link number is visible and filled, unlike in the
		// customer's own view.
		assertEquals(View.VISIBLE, book.getView().findViewById(R.id.tvLinkTel).getVisibility());
		assertEquals("13801000002", text(book, R.id.tvLinkTel));
		assertEquals("13900000002", text(book, R.id.tvcaiwuzhuanyuannum));
		assertEquals("朝阳区国家税务局", text(book, R.id.tvguoshuijunname));
	}
}
