package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galsara.activity.MainActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: an agency sends notices to a customer company from its helper; the company's users read them, new ones marked. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/** The notices shown, newest first, each as its text with "*" in front when it is marked new. */
	private static List<String> notices(ListView list) {
		List<String> out = new ArrayList<String>();
		// Built from the adapter past the header, so notices off screen count too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(notice(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static String notice(View row) {
		View content = row.findViewById(R.id.tvNoticeContent);
		// A notice counts as marked new when its bubble uses the green background.
		boolean marked = shadowOf(content.getBackground()).getCreatedFromResId() == R.drawable.bg_speech_left_green;
		return (marked ? "*" : "") + App.texts(content).get(0);
	}

	/** Fails when a row on screen differs from the row made anew for its notice, as a reused row keeping its mark would. */
	private static void assertShownRowsAsNew(ListView list) {
		// Header positions are skipped. Every notice row on screen is compared with the row made
		// anew for its position.
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount()) {
				assertEquals(notice(list.getAdapter().getView(position, null, list)), notice(list.getChildAt(i)));
			}
		}
	}

	private static void send(App app, View notices, String text) {
		App.type(notices.findViewById(R.id.etSend), text);
		app.click(notices.findViewById(R.id.ivSend));
	}

	@Test
	public void agencySendsNoticesAndTheCompanyReadsThemMarkedNew() {
		App app = App.start();
		CustomerListTest.customers(app, R.id.rlXiaomishu).performItemClick(null, 1, 0);
		// The agency's own helper hides the call button.
		assertEquals(View.GONE, app.visible("smallHelperFragment").getView().findViewById(R.id.btnRight).getVisibility());
		View view = app.visible("noticeListFragment").getView();
		ListView list = (ListView) view.findViewById(R.id.lvNotice);
		app.waitUntil("notices of the company", () -> notices(list).size() == 5);

		// Empty text is refused with a toast, and nothing is sent.
		send(app, view, "");
		app.toast("信息不能为空");
		send(app, view, "请核对本月工资表。");
		app.waitUntil("first notice sent", () -> notices(list).size() == 6);
		send(app, view, "下周一上门取票据。");
		app.waitUntil("second notice sent", () -> notices(list).size() == 7);
		assertEquals(List.of("下周一上门取票据。", "请核对本月工资表。"), notices(list).subList(0, 2));
		// The newest notice's row starts with today's date in yyyy-MM-dd form.
		assertTrue(App.texts(list.getAdapter().getView(1, null, list)).get(0).startsWith(LocalDate.now().toString()));

		// A second activity stands for the company's device. It shares the server state the agency
		// changed.
		App customer = new App(Robolectric.buildActivity(MainActivity.class).setup().get());
		customer.visible("loginFragment");
		customer.click(customer.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivXiaomishu);
		View helper = customer.visible("smallHelperFragment").getView();
		View read = customer.visible("noticeListFragment").getView();
		ListView readList = (ListView) read.findViewById(R.id.lvNotice);
		customer.waitUntil("the company's notices", () -> notices(readList).size() == 7);
		// Newest first: the two just sent and three more are new; the two oldest were read before.
		assertEquals(List.of("*下周一上门取票据。", "*请核对本月工资表。", "*贵公司的企业年报已代为报送完成。",
				"*今年社保缴费基数已调整，请提供员工上年度工资数据。", "*本月增值税申报截止日为15日，请确认开票数据。",
				"请于本月10日前将上月的全部票据交给我们，以便按时记账。", "国庆假期期间暂停上门服务，如有紧急事务请拨打客服电话。"), notices(readList));
		// The company only reads notices, so the send bar is gone.
		assertEquals(View.GONE, read.findViewById(R.id.bottomLayout).getVisibility());

		// reused rows mark only the new notices, after scrolling to the end and after a refresh (all read by then)
		AgencyHomeTest.drag(customer, readList, 350, 10);
		// 7 notices after the header put the last row at position 7.
		customer.waitUntil("the end of the list", () -> readList.getLastVisiblePosition() == 7);
		assertShownRowsAsNew(readList);
		AgencyHomeTest.drag(customer, readList, 10, 400); // back to the top
		AgencyHomeTest.drag(customer, readList, 10, 400); // pull to refresh
		// Having been opened, all notices are read, so the refresh must show none marked.
		customer.waitUntil("notices read", () -> !notices(readList).get(0).startsWith("*"));
		assertShownRowsAsNew(readList);

		// the helper's call button dials the company's accountant
		customer.click(helper.findViewById(R.id.btnRight));
		Intent call = shadowOf(customer.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}
}
