/*
 * Robolectric tests for the customer company's home, which shows this month's expense pie and
 * balance alongside last month's totals. home logs in as staff and waits for both months' figures.
 * expense opens the add dialog from the pie's last child, picks a type and fills in amount and
 * note, so each test only taps save and reads the texts back. Expenses are also recorded directly
 * through app.api to check that the screen shows them only after a pull-to-refresh.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsara.util.constant.URLDefinder;

import java.time.YearMonth;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the customer company's home: this month's expense pie and balance, adding an expense, last month's figures, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CompanyHomeTest {
	/**
	 * Both months come from the system clock at class load, so the expected headings follow the
	 * current month; minusMonths rolls the year back in January.
	 */
	private static final YearMonth NOW = YearMonth.now(), LAST = NOW.minusMonths(1);

	/** Logs in as the company's staff and waits for both months' figures. */
	private static View home(App app) {
		View home = app.login("company_staff", "123456", "customerCompanyMainFragment").getView();
		// The balance is from this month's figures and the invoice total from last month's, so
		// both loads have answered.
		app.waitUntil("figures", () -> App.texts(home).containsAll(Arrays.asList("余额:263962.70元", "开票总额:¥125000.00")));
		return home;
	}

	/** Taps the add button on the pie and the type; gives the input dialog with the amount and note filled in. */
	private static Dialog expense(App app, View home, int type, String money, String note) {
		ViewGroup pie = (ViewGroup) home.findViewById(R.id.rlTubiaoContainer);
		// The add button is the pie container's last child.
		app.click(pie.getChildAt(pie.getChildCount() - 1));
		app.click(ShadowDialog.getLatestDialog().findViewById(type));
		// After the type is chosen, the newest dialog is the input dialog.
		Dialog input = ShadowDialog.getLatestDialog();
		App.type(input.findViewById(R.id.etMoney), money);
		App.type(input.findViewById(R.id.etBeizhu), note);
		return input;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void addedExpensesAreCountedInThePieAndTheBalance() {
		App app = App.start();
		View home = home(app);
		// The heading is the year followed by a two-digit month, so March appears as 03.
		assertTrue(App.texts(home).containsAll(Arrays.asList(String.format("%d年%02d月 > ", NOW.getYear(), NOW.getMonthValue()),
				"69.1% 工资社保", "22.9% 房租", "3.6% 差旅", "1.9% 餐饮", "1.0% 办公用品", "1.4% 其他",
				String.format("%02d月", LAST.getMonthValue()), "税金总额:¥14075.00", "¥132500.00", "¥91200.00", "¥41300.00",
				"¥10325.00", "¥30975.00")));

		Dialog input = expense(app, home, R.id.btnCanyin, "", "午餐");
		assertEquals("餐饮:", text(input, R.id.tvType));
		assertEquals("2", text(input, R.id.tvCount));
		app.click(input.findViewById(R.id.btnSave));
		app.toast("填写信息不能为空");
		// An empty amount is refused with a toast and the dialog stays open; with 320 filled in,
		// saving closes it.
		assertTrue(input.isShowing());
		App.type(input.findViewById(R.id.etMoney), "320");
		app.click(input.findViewById(R.id.btnSave));
		assertFalse(input.isShowing());
		app.toast("保存成功");
		app.waitUntil("meal counted", () -> App.texts(home).contains("2.8% 餐饮"));

		input = expense(app, home, R.id.btnOther, "100", "停车费");
		assertEquals("其他:", text(input, R.id.tvType));
		app.click(input.findViewById(R.id.btnSave));
		app.waitUntil("other counted", () -> App.texts(home).contains("1.7% 其他"));
		// The balance falls by 320 plus 100, from 263962.70 to 263542.70, and the other shares
		// shrink to match.
		assertTrue(App.texts(home).containsAll(Arrays.asList("余额:263542.70元", "68.3% 工资社保", "22.6% 房租", "2.8% 餐饮")));
	}

	@Test
	public void refusedExpenseShowsTheServersMessageAndIsNotCounted() {
		App app = App.start();
		View home = home(app);
		// An amount of 0 is sent and refused; the server's message is shown and neither the
		// balance nor the pie changes.
		app.click(expense(app, home, R.id.btnBangong, "0", "").findViewById(R.id.btnSave));
		app.toast("请填写正确的金额");
		assertTrue(App.texts(home).containsAll(Arrays.asList("余额:263962.70元", "1.0% 办公用品")));
	}

	@Test
	public void pullingDownShowsWhatTheServerNowHoldsForBothMonths() {
		App app = App.start();
		View home = home(app);
		// meanwhile a colleague records a trip this month and a parcel last month
		app.api(URLDefinder.URL_CUSTOMER_ZHICHU_ADD, "accountyear", "" + NOW.getYear(), "accountmonth", "" + NOW.getMonthValue(),
				"accountday", "1", "accounttype", "C3", "accountmoney", "739.5", "accounttitle", "北京出差");
		app.api(URLDefinder.URL_CUSTOMER_ZHICHU_ADD, "accountyear", "" + LAST.getYear(), "accountmonth", "" + LAST.getMonthValue(),
				"accountday", "1", "accounttype", "C0", "accountmoney", "800", "accounttitle", "快递费");
		// The expenses added through the API do not show yet: the travel share is still the old
		// figure.
		assertTrue(App.texts(home).contains("3.6% 差旅"));

		View pull = home.findViewById(R.id.mPullView);
		long t = SystemClock.uptimeMillis();
		// Press at y 50, drag through 150 to 450, then release, which is a 400 px pull on the pull
		// view.
		float[] ys = { 50, 150, 450, 450 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
		}
		assertTrue(App.texts(pull).contains("正在刷新..."));
		app.waitUntil("both months again", () -> App.texts(home).containsAll(Arrays.asList("5.6% 差旅", "¥92000.00")));
		// This month's balance drops by the 739.5 trip, from 263962.70 to 263223.20; last month's
		// figure grows by the 800 parcel, from 91200 to 92000.
		assertTrue(App.texts(home).contains("余额:263223.20元"));
		assertFalse(App.texts(pull).contains("正在刷新..."));
	}
}
