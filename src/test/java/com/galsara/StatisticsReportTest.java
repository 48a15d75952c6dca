/*
 * Drives the statistics report as a customer admin. It opens the report from the home screen,
 * waits for the current month's amounts, then compares the visible texts in their screen order.
 * The month picker is expected to list the current month and the eleven before it, newest first.
 * Picking btnTwo loads the previous month. Picking btnTwe raises only a toast and keeps what was
 * shown. Finally the home screen's tv31 is checked to reopen the report at the current month, not
 * at the month picked last.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the statistics report (TongjiBaobiaoFragment) shows the figures the server computed for a month picked from the last twelve. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {
	private static final YearMonth NOW = YearMonth.now();

	/**
	 * Builds the report's month header with the month padded to two digits: a YearMonth with year
	 * Y and month 3 gives "Y年03月".
	 */
	private static String label(YearMonth month) {
		return String.format("%d年%02d月", month.getYear(), month.getMonthValue());
	}

	/**
	 * The dialog is read right after the click, with no wait, so the picker has to be showing as
	 * soon as tvCurrentDate is clicked.
	 */
	private static Dialog picker(App app, Fragment report) {
		app.click(report, R.id.tvCurrentDate);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheMonthsFiguresAndChangesMonthWithThePicker() {
		App app = App.start();
		Fragment home = app.login("company_admin", "123456", "customerCompanyMainFragment");
		app.click(home, R.id.ivShangji);
		Fragment report = app.visible("tongjibaobiaoFragment");
		View screen = report.getView();
		app.waitUntil("this month", () -> App.texts(screen).contains("263962.70"));
		// subList(1, 15) skips the first text on screen and takes the next fourteen in order.
		// Moving, adding or removing a text on the report breaks this comparison.
		assertEquals(Arrays.asList("统计报表", label(NOW), "银行账户余额:", "263962.70", "本月开票:", "118000.00", "本月支出:", "86997.30",
				"营业收入:¥126000.00", "支出合计:¥86997.30", "利润总额:¥39002.70", "所得税:¥9750.67", "净利润:¥29252.02",
				"本月税额:¥3540.00"), App.texts(screen).subList(1, 15));

		Dialog months = picker(app, report);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// YearMonth.toString gives the ISO year-month form with a dash, so the picker entries
			// differ in form from the header label. i = 0 is the current month.
			offered.add(NOW.minusMonths(i).toString());
		}
		// The dialog's first text is skipped, and exactly the twelve months must follow it.
		assertEquals(offered, App.texts(months.getWindow().getDecorView()).subList(1, 13));
		app.click(months.findViewById(R.id.btnTwo));
		app.waitUntil("last month", () -> App.texts(screen).contains(label(NOW.minusMonths(1))));
		// Order is not checked here, only presence. The previous month's amounts agree with each
		// other: 132500.00 less 91200.00 is the 41300.00 profit, 10325.00 is a quarter of it, and
		// 30975.00 is what remains.
		assertTrue(App.texts(screen).containsAll(Arrays.asList("228050.00", "125000.00", "91200.00", "营业收入:¥132500.00",
				"支出合计:¥91200.00", "利润总额:¥41300.00", "所得税:¥10325.00", "净利润:¥30975.00", "本月税额:¥3750.00")));

		// a month the server has no figures for keeps the month shown
		app.click(picker(app, report).findViewById(R.id.btnTwe));
		app.toast("无数据,请重新选择月份...");
		// The header and amounts of the previous month must still be shown after the refused pick.
		assertTrue(App.texts(screen).containsAll(Arrays.asList(label(NOW.minusMonths(1)), "228050.00", "本月税额:¥3750.00")));

		// the report's link on the home screen opens it at the current month again
		app.click(report, R.id.btnBack);
		app.visible("customerCompanyMainFragment");
		app.click(home, R.id.tv31);
		View again = app.<Fragment>visible("tongjibaobiaoFragment").getView();
		app.waitUntil("this month again", () -> App.texts(again).containsAll(Arrays.asList(label(NOW), "263962.70")));
	}
}
