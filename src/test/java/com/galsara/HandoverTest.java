/*
 * Exercises the document handover screen from both sides. The company user goes through the four
 * tabs, sends one document and receives one. The agency user receives a document and is refused
 * when the status was already changed through the API. rows() reads only the on-screen rows that
 * map to an item. tab() taps a tab and waits for an exact list. change() taps a row to reveal its
 * button and returns the confirm dialog. A document moved in one tab turns up in another, which
 * the tests check by opening the tabs again.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: document handover between a company and its agency: four tabs, a status changed after the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest {
	/** The documents the list shows, each as its shown texts joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children whose list position has no item are skipped, so views without data behind
			// them are not counted as documents.
			if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) != null) {
				out.add(String.join("|", App.texts(list.getChildAt(i))));
			}
		}
		return out;
	}

	private static void tab(App app, View view, int tab, ListView list, String... documents) {
		app.click(view.findViewById(tab));
		app.waitUntil("documents " + List.of(documents), () -> rows(list).equals(List.of(documents)));
	}

	/** Taps the document, then its button; gives the confirm dialog that opens. */
	private static Dialog change(App app, ListView list, String document, String button) {
		// The index found in rows() is used as a child index, which holds only while no skipped
		// view comes before the document.
		View row = list.getChildAt(rows(list).indexOf(document));
		app.click(row);
		// Once tapped, the row shows the document name followed by its button label.
		assertEquals(List.of(document, button), App.texts(row));
		app.click(row.findViewById(R.id.btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void companyGoesThroughTheTabsAndSendsAndReceivesDocuments() {
		App app = App.start();
		app.click(app.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivJiaodan);
		View view = app.visible("changeStuffFragment").getView();
		ListView list = (ListView) view.findViewById(R.id.lv);
		app.waitUntil("documents coming", () -> rows(list).equals(List.of("财务报表", "上月记账凭证")));
		tab(app, view, R.id.btnSending, list, "银行对账单", "本月进项发票");
		tab(app, view, R.id.btnHavens, list, "税务登记证", "营业执照副本");
		// Rows in this tab carry no action button at all.
		assertNull(list.getChildAt(0).findViewById(R.id.btn));
		tab(app, view, R.id.btnHaves, list, "银行U盾", "公章");

		Dialog dialog = change(app, list, "公章", "确认送出");
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains(app.activity.getString(R.string.changeStuffDialogMessage)));
		app.click(dialog.findViewById(R.id.btnCancel));
		assertFalse(dialog.isShowing());
		// Cancelling closes the dialog and keeps the row, with its button still revealed.
		assertEquals(List.of("银行U盾", "公章|确认送出"), rows(list));
		app.click(list.getChildAt(1).findViewById(R.id.btn));
		// The revealed button on the second row opens a new dialog, and confirming it sends the
		// document.
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
		app.toast("操作成功");
		assertEquals(List.of("银行U盾"), rows(list));
		// The sent document leaves the first tab and shows first in the sending tab.
		tab(app, view, R.id.btnSending, list, "公章", "银行对账单", "本月进项发票");

		app.click(view.findViewById(R.id.btnReceiving));
		app.waitUntil("documents coming", () -> rows(list).size() == 2);
		// Confirming receipt moves the document out of the receiving tab and into the first tab's
		// list.
		app.click(change(app, list, "财务报表", "确认收到").findViewById(R.id.btnConfirm));
		app.waitUntil("received", () -> rows(list).equals(List.of("上月记账凭证")));
		tab(app, view, R.id.btnHaves, list, "财务报表", "银行U盾");
	}

	@Test
	public void agencyReceivesADocumentAndAStaleChangeIsRefused() {
		App app = App.start();
		// Position 1 opens the handover screen for the first customer in the agency's handover
		// list.
		CustomerListTest.customers(app, R.id.rlJiaodan).performItemClick(null, 1, 0);
		View view = app.visible("changeStuffFragment").getView();
		ListView list = (ListView) view.findViewById(R.id.lv);
		app.waitUntil("documents the company sends", () -> rows(list).equals(List.of("银行对账单", "本月进项发票")));

		// received meanwhile on another device
		assertTrue(app.api("http://www.stuff-service.example/admin/index.php?d=luckypig&c=api_agent_goods&m=goods_save",
				"handoverid", "7", "handoverstatus", "11").contains("操作成功"));
		app.click(change(app, list, "本月进项发票", "确认收到").findViewById(R.id.btnConfirm));
		app.toast("状态已变更,请刷新后重试");
		// After the refusal the row stays, with its button still shown.
		assertEquals(List.of("银行对账单", "本月进项发票|确认收到"), rows(list));

		app.click(change(app, list, "银行对账单", "确认收到").findViewById(R.id.btnConfirm));
		app.waitUntil("received", () -> rows(list).equals(List.of("本月进项发票")));
		// The agency's received tab now lists both documents from this company ahead of the two it
		// already held.
		tab(app, view, R.id.btnHaves, list, "银行对账单", "本月进项发票", "税务登记证", "营业执照副本");
		tab(app, view, R.id.btnHavens, list, "银行U盾", "公章");
	}
}
