/*
 * Drives the customer company list through the running app. customers() logs in as the agency,
 * opens the list from a chosen home entry and waits for data. rows() turns each adapter row after
 * the headers into its joined texts, and the tests compare those strings while scrolling to the
 * end, searching and tapping rows. The notice-entry test follows the first page of 20 rows growing
 * to 23 and then stopping, then searches, shows the empty view and opens a company's notices. The
 * other tests cover the phone-book and handover entries, and retrying after steps run offline.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the agency's customer list in its three modes (notices, phone book, handover): search, paging, opening a company. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {
	/** Each row of the list as the user sees it, its shown texts joined by "|". */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Counting starts after the header views because adapter positions include them. Rows are
		// built through getView with no recycled view, so rows that are off screen are read as
		// well.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(String.join("|", App.texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	/** Logs the agency in, opens the customer list from the home's entry with this id and waits for its first page. */
	static ListView customers(App app, int entry) {
		app.click(app.login("agent_admin", "123456", "finanicialCompanyMainFragment"), entry);
		ListView list = (ListView) app.visible("customerCompanyFragment").getView().findViewById(R.id.lvCustomerCompanyForAccount);
		// ListView.getCount also counts header views, so the wait asks for more than one: a list
		// holding only its header does not end the wait.
		app.waitUntil("customer companies", () -> list.getCount() > 1);
		return list;
	}

	private static void search(App app, String text) {
		App.type(app.activity.findViewById(R.id.etSearch), text);
		app.click(app.activity.findViewById(R.id.ivSearch));
	}

	/** Scrolls to the end of the list, where the list asks for more. */
	private static void scrollToEnd(App app, ListView list) {
		// Selecting the last position brings the end of the list on screen. The steps that follow
		// give the app turns to react before the caller checks the rows.
		list.setSelection(list.getCount() - 1);
		app.step();
		app.step();
	}

	@Test
	public void noticeModeSearchesPagesAndOpensTheCompanysHelper() {
		App app = App.start();
		ListView list = customers(app, R.id.rlXiaomishu);
		// Each notice-entry row is a company name followed by its notice count.
		assertEquals(20, rows(list).size());
		assertEquals(List.of("华夏商贸有限公司|共5条通知", "东方建材有限公司|共2条通知"), rows(list).subList(0, 2));

		scrollToEnd(app, list);
		// Reaching the end adds 3 rows, 20 + 3 = 23. A second scroll to the end adds none, so
		// there is no further page.
		app.waitUntil("second page", () -> rows(list).size() == 23);
		assertEquals("远航国际货运代理有限公司|共0条通知", rows(list).get(22));
		scrollToEnd(app, list);
		assertEquals(23, rows(list).size());

		search(app, "建材");
		app.waitUntil("search hit", () -> rows(list).equals(List.of("东方建材有限公司|共2条通知")));
		search(app, "没有这家公司");
		// A miss leaves no rows and shows an empty view with the no-data text.
		app.waitUntil("no hit", () -> rows(list).isEmpty() && list.getEmptyView() != null);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("暂无数据", ((TextView) list.getEmptyView()).getText().toString());

		// An empty search brings back the first page of 20 rows, not the 23 loaded before.
		search(app, "");
		app.waitUntil("first page again", () -> rows(list).size() == 20);

		// List positions run one ahead of rows() indexes, so position 2 opens the second company,
		// and its two notices are then awaited.
		list.performItemClick(null, 2, 0);
		app.step();
		View notices = app.visible("noticeListFragment").getView();
		app.waitUntil("the company's notices", () -> rows((ListView) notices.findViewById(R.id.lvNotice)).size() == 2);
		assertTrue(rows((ListView) notices.findViewById(R.id.lvNotice)).get(1).contains("国庆假期期间暂停上门服务"));
	}

	@Test
	public void phoneBookModeShowsThreeWithoutPagingAndHandoverModeSortsBySentDocuments() {
		App app = App.start();
		ListView list = customers(app, R.id.rlSearch);
		// In phone-book mode a row is only the company name, and the 3 rows do not grow on
		// scrolling.
		assertEquals(List.of("华夏商贸有限公司", "东方建材有限公司", "明远科技有限公司"), rows(list));
		scrollToEnd(app, list);
		assertEquals(3, rows(list).size());
		list.performItemClick(null, 3, 0);
		// Going back twice returns to the agency home, where the handover entry opens the same
		// list fragment in its third mode.
		app.click(app.visible("otherFragment"), R.id.btnBack);
		app.click(app.visible("customerCompanyFragment"), R.id.btnBack);
		app.click(app.visible("finanicialCompanyMainFragment"), R.id.rlJiaodan);
		ListView handover = (ListView) app.visible("customerCompanyFragment").getView().findViewById(R.id.lvCustomerCompanyForAccount);
		app.waitUntil("handover companies", () -> rows(handover).size() == 20);
		// Handover rows carry a count of documents sent, in falling order: 2, 2, 1, 0.
		assertEquals(List.of("华夏商贸有限公司|共2项物品送达", "东方建材有限公司|共2项物品送达", "锦程物流有限公司|共1项物品送达",
				"明远科技有限公司|共0项物品送达"), rows(handover).subList(0, 4));
		// Position 3 is the third row, because of the one header, and its short name becomes the
		// handover screen's title.
		handover.performItemClick(null, 3, 0);
		View stuff = app.visible("changeStuffFragment").getView();
		assertEquals("锦程物流", ((TextView) stuff.findViewById(R.id.tvTopTitle)).getText().toString());
	}

	@Test
	public void aFailedPageOrSearchCanBeTriedAgain() {
		App app = App.start();
		ListView list = customers(app, R.id.rlXiaomishu);
		SharedRulesTest.offline(app, () -> scrollToEnd(app, list));
		// The scroll is repeated online after the offline one, and the second page must still
		// arrive, so a failed page request does not stop later paging.
		scrollToEnd(app, list);
		app.waitUntil("second page", () -> rows(list).size() == 23);
		SharedRulesTest.offline(app, () -> search(app, "建材"));
		AgencyHomeTest.drag(app, list, 10, 400); // back towards the top
		// A search that failed offline is retried after dragging the list back, and it must still
		// find its single hit.
		search(app, "建材");
		app.waitUntil("search hit", () -> rows(list).equals(List.of("东方建材有限公司|共2条通知")));
	}
}
