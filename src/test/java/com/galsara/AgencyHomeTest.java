/*
 * Robolectric test of the agency home screen. After login it checks the topic rows, whose dates
 * are counted back from today, then publishes a new topic through the server API. A pull to
 * refresh must rebuild the list rather than add to it. It then pulls again inside
 * SharedRulesTest.offline and opens one topic to check its text.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsara.view.fragment.FinancialCompanyMainFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the agency home shows its group's work plan and topics with their dates, refreshes, and opens a topic. */
@RunWith(RobolectricTestRunner.class)
public class AgencyHomeTest {
	/**
	 * Prefix of the group-thread API; the call name, such as thread_save, is appended to it.
	 */
	private static final String THREADS = "http://www.finance-portal.example/admin/index.php?d=portal&c=api_group_thread&m=";

	/** Each topic row of the home as "title|author|date". */
	private static List<String> topics(ViewGroup list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only the first text under the title view and the company view is taken, plus the
			// date view's full text.
			out.add(String.join("|", App.texts(row.findViewById(R.id.tvBusinessTitle)).get(0),
					App.texts(row.findViewById(R.id.tvCompany)).get(0),
					((TextView) row.findViewById(R.id.tvDate)).getText()));
		}
		return out;
	}

	private static void pull(App app, View view) {
		// From y 10 to y 400: a 390-pixel downward drag starting near the top, which pulls to
		// refresh.
		drag(app, view, 10, 400);
	}

	/** Drags a finger from fromY to toY on the view: down pulls or scrolls back, up scrolls on. */
	static void drag(App app, View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// All four events share down time t and are 50 ms apart, with a midway move so the view
		// sees a gradual drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
		app.step();
	}

	@Test
	public void workPlanAndGroupTopicsWithTheirDatesRefreshAndOpen() {
		App app = App.start();
		FinancialCompanyMainFragment home = app.login("agent_admin", "123456", "finanicialCompanyMainFragment");
		ViewGroup list = (ViewGroup) home.getView().findViewById(R.id.llShangji);
		app.waitUntil("work plan and topics", () -> list.getChildCount() == 4);
		// Expected dates are counted back from the day the test runs: one, two and three days ago.
		String day = LocalDate.now().minusDays(1).toString(), days3 = LocalDate.now().minusDays(3).toString();
		assertEquals(List.of("本周工作安排|鑫诚财务代理有限公司|" + day, "社保基数调整通知|鑫诚财务代理有限公司|" + day,
				"新客户交接流程|鑫诚财务代理有限公司|" + LocalDate.now().minusDays(2), "发票认证截止提醒|鑫诚财务代理有限公司|" + days3),
				topics(list));

		// a topic published since, then pulled in: the list is rebuilt, not added to
		assertTrue(app.api(THREADS + "thread_save", "groupid", "3", "subject", "月末结账安排", "message", "请于月底前完成结账。")
				.contains("发布成功"));
		pull(app, home.getView().findViewById(R.id.mPullView));
		app.waitUntil("refreshed topics", () -> list.getChildCount() == 5);
		// The new topic, dated today, takes the second row right after the work plan, and the
		// oldest topic moves to the last of the five rows.
		assertEquals("月末结账安排|鑫诚财务代理有限公司|" + LocalDate.now(), topics(list).get(1));
		assertEquals("发票认证截止提醒|鑫诚财务代理有限公司|" + days3, topics(list).get(4));
		SharedRulesTest.offline(app, () -> pull(app, home.getView().findViewById(R.id.mPullView)));
		// After the pull made inside SharedRulesTest.offline, the 正在刷新... indicator must not be
		// showing.
		assertFalse(App.texts(home.getView().findViewById(R.id.mPullView)).contains("正在刷新..."));

		// Row 4 is the oldest topic; its detail text arrives after the screen opens, hence the
		// waitUntil.
		app.click(list.getChildAt(4));
		View detail = app.visible("topicDetail").getView();
		app.waitUntil("topic text", () -> App.texts(detail).toString().contains("本月进项发票请在25日前完成认证，逾期无法抵扣。"));
		assertTrue(App.texts(detail).contains("发票认证截止提醒"));
	}
}
