package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the agency's contact book lists and searches its contacts (no hit: the empty note) and dials the number picked. */
@RunWith(RobolectricTestRunner.class)
public class AgencyPhoneBookTest {
	/** The texts of each row the list's adapter gives (footer left out). */
	static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		// Header and footer rows are skipped; only data rows are counted.
		int count = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = list.getHeaderViewsCount(); i < count; i++) {
			// getView with no recycled view builds each row fresh, so rows off screen are read
			// too.
			out.add(App.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** The first text of each row: its name or title. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			out.add(row.get(0));
		}
		return out;
	}

	static List<List<String>> search(App app, Fragment screen, int listId, String text, int expected) {
		ListView list = (ListView) screen.getView().findViewById(listId);
		App.type(screen.getView().findViewById(R.id.etSearch), text);
		app.click(screen, R.id.ivSearch);
		// Waits on the row count because the search answers asynchronously.
		app.waitUntil(expected + " rows for " + text, () -> rows(list).size() == expected);
		return rows(list);
	}

	/** A search with no hit: no rows, and the list's empty note shows. */
	static void noHit(App app, Fragment screen, int listId, String text) {
		ListView list = (ListView) screen.getView().findViewById(listId);
		search(app, screen, listId, text, 0);
		// The note must actually be shown, not merely set on the list.
		app.waitUntil("empty note", () -> list.getEmptyView() != null && list.getEmptyView().isShown());
		assertEquals("暂无数据", ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void searchesTheContactsAndCallsTheNumberPicked() {
		App app = App.start();
		Fragment home = app.login("agent_admin", "123456", "finanicialCompanyMainFragment");
		app.click(home, R.id.rlPhone);
		Fragment book = app.visible("phoneBookFragmentForFinanicial");
		ListView list = (ListView) book.getView().findViewById(R.id.lvPhoneNumber);
		app.waitUntil("contacts", () -> rows(list).size() == 12);
		// A contact with a landline shows both numbers in one text, separated by a newline.
		assertEquals(Arrays.asList("王建国(总经理)", "13900000001\n010-62881234", "地址:中关村大街18号8层801", "乘车路线:地铁4号线中关村站"),
				rows(list).get(0));
		assertEquals(Arrays.asList("刘洋(工商专员)", "13900000012"), rows(list).get(3));

		assertEquals(Arrays.asList(Arrays.asList("张伟(税务专员)", "13900000011\n010-62881235"),
				Arrays.asList("刘洋(工商专员)", "13900000012"), Arrays.asList("杨帆(社保专员)", "13900000014")),
				search(app, book, R.id.lvPhoneNumber, "专员", 3));

		// one number: dialled at once
		list.performItemClick(null, 1, 0);
		// Row 1 of the filtered list has a single number, so the tap dials straight away.
		Intent call = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000012", call.getData().toString());

		// two numbers: the user picks one in the dialog
		list.performItemClick(null, 0, 0);
		// Row 0 has two numbers, so the tap opens a chooser instead of dialling.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(App.texts(chooser.getWindow().getDecorView()).containsAll(Arrays.asList("13900000011", "010-62881235")));
		app.click(chooser.findViewById(R.id.tvTwo));
		// Picking a number closes the chooser.
		assertFalse(chooser.isShowing());
		assertEquals("tel:010-62881235", shadowOf(app.activity).getNextStartedActivity().getData().toString());

		noHit(app, book, R.id.lvPhoneNumber, "不存在的人");

		// a failed search shows the network error, and the list can be searched again
		SharedRulesTest.offline(app, () -> app.click(book, R.id.ivSearch));
		// After the failed search the same search must work again.
		search(app, book, R.id.lvPhoneNumber, "专员", 3);
	}
}
