/*
 * Checks the month expense detail opened from the company home. For the current month it checks
 * the grand total, the per-category sums and each category's notes. It then switches to the
 * previous month through the month picker. Picking a month with no data only raises a toast and
 * keeps the previous month's figures. text() reads one TextView, and pick() opens the month dialog
 * and taps one of its buttons.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.time.YearMonth;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: a month's expense detail (ZhichuOtherDetailFragment, from the home's month button): totals and notes per category, month picker. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseDetailTest {
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void pick(App app, Fragment detail, int month) {
		app.click(detail, R.id.tvCurrentDate);
		app.click(ShadowDialog.getLatestDialog().findViewById(month));
	}

	@Test
	public void showsEachCategorysNotesAndOtherMonths() {
		// Expected month labels come from the clock, not fixed dates, formatted like the screen's
		// "%d年%02d月" with a zero-padded month.
		YearMonth now = YearMonth.now(), last = now.minusMonths(1);
		App app = App.start();
		app.click(app.login("company_staff", "123456", "customerCompanyMainFragment"), R.id.btnDetail);
		Fragment detail = app.visible("zhichuDetailFragment");
		View screen = detail.getView();
		// The notes are filled in after loading, so the test waits on one of them before reading
		// the rest.
		app.waitUntil("this month's notes", () -> text(screen, R.id.tvOtherInfo).startsWith("快递费 ¥500.00元   "));
		assertTrue(App.texts(screen).containsAll(Arrays.asList("支出详情", "华夏商贸有限公司",
				String.format("%d年%02d月", now.getYear(), now.getMonthValue()), "34997.30", "工资社保:24200.00", "房租:8000.00",
				"差旅:1260.50", "餐饮:680.00", "办公用品:356.80", "其他:500.00")));
		// This month's day numbers are not fixed, so a pattern matches them. Each note line is
		// label, "¥" amount "元", three spaces, "M月D日;" and a newline.
		assertTrue(text(screen, R.id.tvbeizhugongzhiInfo).matches("员工工资 ¥18000.00元   \\d+月\\d+日;\n社保缴纳 ¥6200.00元   \\d+月\\d+日;\n"));
		assertTrue(text(screen, R.id.tvchailvInfo).startsWith("上海出差 ¥1260.50元   "));

		// The button picked here leads to the previous month, as the label built from last shows.
		pick(app, detail, R.id.btnTwo);
		String month = String.format("%d年%02d月", last.getYear(), last.getMonthValue());
		app.waitUntil("last month's notes", () -> text(screen, R.id.tvcanyinInfo).startsWith("年会聚餐"));
		// For a run in March, last month is 2, giving "元   2月", so a full note reads "员工工资
		// ¥17500.00元   2月1日;". The month is not zero-padded here.
		String day = "元   " + last.getMonthValue() + "月";
		assertEquals("员工工资 ¥17500.00" + day + "1日;\n社保缴纳 ¥6200.00" + day + "1日;\n", text(screen, R.id.tvbeizhugongzhiInfo));
		assertEquals("办公电脑 ¥2300.00" + day + "20日;\n", text(screen, R.id.tvbangongInfo));
		// A category with no notes shows "无", while its sum reads 0.00.
		assertEquals("无", text(screen, R.id.tvchailvInfo));
		assertEquals("无", text(screen, R.id.tvOtherInfo));
		assertTrue(App.texts(screen).containsAll(Arrays.asList(month, "35200.00", "工资社保:23700.00", "差旅:0.00", "其他:0.00")));

		// a month without data keeps what is shown
		pick(app, detail, R.id.btnTwe);
		app.toast("无数据,请重新选择月份...");
		// After the toast, the screen still shows last month's label, total and sums.
		assertTrue(App.texts(screen).containsAll(Arrays.asList(month, "35200.00", "办公用品:2300.00")));
	}
}
