/*
 * Robolectric tests for the business leads on the company home and for the directory they open,
 * with a companies tab and a topics tab sharing list id lvProject. Each test logs in as company
 * staff through home, then either clicks a lead or searches. It waits on row counts computed by
 * rows and checks the visible texts. Paging is driven by selecting the last item, offline failures
 * by SharedRulesTest.offline, and a search arriving mid-drag by KnowledgeTest.drag. Topics are
 * created either through the TopicTest helpers or directly through app.api.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsara.util.constant.URLDefinder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the business leads on the company's home and their search; the directory (BusinessFragment): companies tab, topics tab. */
@RunWith(RobolectricTestRunner.class)
public class BusinessLeadsTest {
	private static Fragment home(App app) {
		Fragment home = app.login("company_staff", "123456", "customerCompanyMainFragment");
		// The more-leads link text appearing marks the leads as loaded.
		app.waitUntil("leads", () -> App.texts(home.getView()).contains("查看更多商机 >"));
		return home;
	}

	private static void search(App app, Fragment list, String text) {
		App.type(list.getView().findViewById(R.id.etSearch), text);
		app.click(list, R.id.ivSearch);
	}

	/** The rows of the list (not its header or footer). */
	private static int rows(ListView list) {
		// A ListView's adapter counts its headers and footers as well, so both are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void leadsOpenACompanyAndSearchFindsCompaniesAndTopics() {
		App app = App.start();
		Fragment home = home(app);
		ViewGroup leads = (ViewGroup) home.getView().findViewById(R.id.llShangji);
		assertEquals(Arrays.asList("华夏商贸有限公司", "日用百货批发零售", "东方建材有限公司", "瓷砖、涂料、板材", "明远科技有限公司"),
				App.texts(leads).subList(0, 5));
		// The leads container holds 8 child views; the child at index 1 opens the second company's
		// site.
		assertEquals(8, leads.getChildCount());
		app.click(leads.getChildAt(1));
		Fragment company = app.visible("companyFragment");
		app.waitUntil("the company's site", () -> App.texts(company.getView()).contains("东方建材专注家装与工装建材供应，品类齐全，配送及时。"));
		app.click(company, R.id.btnBack);
		app.visible("customerCompanyMainFragment");

		app.click(home, R.id.ivSearch);
		// An empty keyword is refused with a toast before any screen change.
		app.toast("请输入关键字");
		search(app, home, "软件");
		app.visible("businessFragment");
		Fragment companies = app.visible("projectFragment");
		app.waitUntil("companies found", () -> rows((ListView) companies.getView().findViewById(R.id.lvProject)) == 2);
		// The first text is the keyword copied into the directory's search field, followed by name
		// and description pairs for the two matches.
		assertEquals(Arrays.asList("软件", "明远科技有限公司", "软件开发与系统集成", "星辰软件开发有限公司", "移动应用开发"), App.texts(companies.getView()));

		app.click(app.<Fragment>visible("businessFragment"), R.id.btnRequest);
		Fragment topics = app.visible("requestFragment");
		ListView list = (ListView) topics.getView().findViewById(R.id.lvProject);
		app.waitUntil("topics", () -> rows(list) == 5);
		search(app, topics, "求购");
		app.waitUntil("topics found", () -> rows(list) == 2);
		assertEquals(Arrays.asList("求购", "求购：打印纸和硒鼓", "求购：办公家具一批"), App.texts(topics.getView()));
		// Position 1 in the item click opens the first matching topic.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Fragment topic = app.visible("topicDetail");
		app.waitUntil("the topic", () -> App.texts(topic.getView()).toString().contains("新办公室需要办公桌椅20套、文件柜5个。"));
	}

	@Test
	public void companiesTabPagesToTheEndAndSearchesFromTheFirstPage() throws Exception {
		App app = App.start();
		ViewGroup leads = (ViewGroup) home(app).getView().findViewById(R.id.llShangji);
		app.click(leads.getChildAt(leads.getChildCount() - 1));
		Fragment companies = app.visible("projectFragment");
		ListView list = (ListView) companies.getView().findViewById(R.id.lvProject);
		// The first page holds 20 companies; scrolling to the end loads the rest, 28 in all. A
		// further scroll to the end must not add more.
		app.waitUntil("first page", () -> rows(list) == 20);
		KnowledgeTest.answered(app); // the opening's two page-1 loads (its own and the pull header's) have both answered
		list.setSelection(list.getCount() - 1);
		app.waitUntil("second page", () -> rows(list) == 28);
		list.setSelection(list.getCount() - 1);
		app.step();
		assertEquals(28, rows(list));

		// searched while the list is dragged, before the answer
		App.type(companies.getView().findViewById(R.id.etSearch), "软件");
		// performClick with no step in between, then a drag, so the search answer arrives while
		// the list is being dragged.
		companies.getView().findViewById(R.id.ivSearch).performClick();
		KnowledgeTest.drag(list);
		app.waitUntil("companies found", () -> rows(list) == 2);
		search(app, companies, "无此公司");
		// With no match, the nodata text is shown and no rows remain.
		app.waitUntil("no company", () -> App.texts(companies.getView()).contains(app.activity.getString(R.string.nodata)));
		assertEquals(0, rows(list));
	}

	@Test
	public void companiesTabPullsAgainAfterAFailedPageAndStartsAgainAfterAPublish() throws Exception {
		App app = App.start();
		ViewGroup leads = (ViewGroup) home(app).getView().findViewById(R.id.llShangji);
		app.click(leads.getChildAt(leads.getChildCount() - 1));
		ListView list = (ListView) app.visible("projectFragment").getView().findViewById(R.id.lvProject);
		app.waitUntil("first page", () -> rows(list) == 20);
		KnowledgeTest.answered(app); // the opening's two page-1 loads (its own and the pull header's) have both answered
		// The page load triggered while offline fails; scrolling to the end again online must
		// retry and bring the second page.
		SharedRulesTest.offline(app, () -> list.setSelection(list.getCount() - 1));
		list.setSelection(list.getCount() - 1);
		app.waitUntil("second page", () -> rows(list) == 28);

		// a topic published from the topics tab: back on the directory, the companies start from page 1
		app.click(app.<Fragment>visible("businessFragment"), R.id.btnRequest);
		ListView topics = (ListView) app.visible("requestFragment").getView().findViewById(R.id.lvProject);
		app.waitUntil("topics", () -> rows(topics) == 5);
		// Publishing goes through the TopicTest helpers, which fill in and submit a topic in the
		// group reached from this list.
		TopicTest.write(app, TopicTest.publishInGroupOf(app, topics), "供应：二手办公桌椅", "九成新办公桌椅十套，自提优先。");
		app.toast("发布成功");
		app.click(app.visible("topicDetail"), R.id.btnBack);
		app.click(app.visible("businessFragment"), R.id.btnProject);
		// Back on the companies tab the list starts again at 20 rows instead of keeping 28.
		app.waitUntil("first page again", () -> rows(list) == 20);
	}

	@Test
	public void topicsTabSearchedWhileDraggedShowsTheHits() {
		App app = App.start();
		ViewGroup leads = (ViewGroup) home(app).getView().findViewById(R.id.llShangji);
		// With 16 more topics added to the five seeded ones, 21 exist, so the topics tab has a
		// second page to load.
		for (int i = 1; i <= 16; i++) {
			app.api(URLDefinder.URL_ADD_TOPIC, "subject", "供应：样品" + i, "message", "内容", "groupid", "2");
		}
		app.click(leads.getChildAt(leads.getChildCount() - 1));
		app.click(app.visible("businessFragment"), R.id.btnRequest);
		Fragment topics = app.visible("requestFragment");
		ListView list = (ListView) topics.getView().findViewById(R.id.lvProject);
		app.waitUntil("first page", () -> rows(list) == 20);
		// Reaching the end starts the second page's load just before the search is fired and the
		// list dragged.
		list.setSelection(list.getCount() - 1);
		app.step();
		App.type(topics.getView().findViewById(R.id.etSearch), "求购");
		topics.getView().findViewById(R.id.ivSearch).performClick();
		KnowledgeTest.drag(list);
		// The wait ends once the list holds exactly the two matches.
		app.waitUntil("topics found", () -> rows(list) == 2);
	}
}
