/*
 * Drives the finance knowledge screens reached from the staff user's other page. These are
 * category tabs over a paged article list, an article page, a search result list, and a category
 * row that stays empty when the categories fail to load. drag() sends a touch gesture that is
 * cancelled rather than lifted. answered() blocks until the app's request pool has no earlier work
 * left. With these, tests control when answers arrive, and FavouritesTest uses both. The tab test
 * switches tabs before and after a request is made, and checks that only the tab chosen last shows
 * its articles.
 */
package com.galsara;

import static com.galsara.AgencyPhoneBookTest.rows;
import static com.galsara.AgencyPhoneBookTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsara.util.thread.MyExecutorService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: finance knowledge by category with paging, search by title, and an article. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
	static Fragment openKnowledge(App app) {
		app.click(app.login("company_staff", "123456", "customerCompanyMainFragment"), R.id.ivDianhuaben);
		app.click(app.visible("otherFragment"), R.id.btnKnowLedge);
		return app.visible("financialKnowledgeListFragment");
	}

	@Test
	public void categoriesPageAndOpenAnArticle() {
		App app = App.start();
		Fragment knowledge = openKnowledge(app);
		ListView list = (ListView) knowledge.getView().findViewById(R.id.lvFinancialKnowledgeCategoryList);
		ViewGroup tabs = (ViewGroup) knowledge.getView().findViewById(R.id.llKnowledgeCategory);
		app.waitUntil("first page", () -> rows(list).size() == 20);
		assertEquals(Arrays.asList("全部", "税务知识", "会计实务", "工商注册", "社保公积金"), App.texts(tabs));
		assertEquals("增值税一般纳税人与小规模纳税人的区别", titles(list).get(0));
		// The footer's more text is shown while further pages remain.
		assertTrue(App.texts(list).contains("查看更多..."));

		// lifting the finger on the footer asks for the next page; the last one drops the footer
		list.setSelection(20);
		app.step();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The second page adds 2 rows, 22 in all, and as the last page it removes the footer.
		app.waitUntil("second page", () -> rows(list).size() == 22);
		assertEquals(0, list.getFooterViewsCount());

		// Tab child 2 is the third category, whose six articles replace the list.
		app.click(tabs.getChildAt(2));
		app.waitUntil("会计实务", () -> rows(list).size() == 6);
		assertEquals(Arrays.asList("原始凭证的审核要点", "如何编制银行存款余额调节表", "固定资产折旧方法", "费用报销单的填写规范",
				"月末结账的步骤", "会计凭证的保管期限"), titles(list));

		// Position 0 opens the first article, so this list has no header.
		list.performItemClick(null, 0, 0);
		Fragment article = app.visible("financialKnowledgeDetailFragment");
		app.waitUntil("article", () -> App.texts(article.getView()).contains("原始凭证的审核要点"));
		// The article's upload date is expected one day (86400000 ms) before now, in yyyy-MM-dd
		// form.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		assertTrue(App.texts(article.getView()).containsAll(Arrays.asList(yesterday + " 上传公司:财税知识库",
				"审核原始凭证的真实性、合法性、完整性和准确性。")));

		// back on the list, 全部 comes from what was loaded
		app.click(article, R.id.btnBack);
		app.visible("financialKnowledgeListFragment");
		app.click(tabs.getChildAt(0));
		// The 22 rows are checked at once, with no wait, so the all tab is rebuilt from what was
		// loaded and not asked for again.
		assertEquals(22, rows(list).size());
	}

	@Test
	public void searchesByTitle() {
		App app = App.start();
		Fragment knowledge = openKnowledge(app);
		App.type(knowledge.getView().findViewById(R.id.etSearch), "社保");
		app.click(knowledge, R.id.ivSearch);
		Fragment found = app.visible("financialKnowledgeSearchResultListFragment");
		ListView list = (ListView) found.getView().findViewById(R.id.lvFinancialKnowledgeCategoryList);
		app.waitUntil("hits", () -> rows(list).size() == 3);
		assertEquals(Arrays.asList("新员工社保增员办理", "社保缴费基数如何确定", "员工离职社保减员"), titles(list));

		// a new search while a longer list shows, scrolled before its answer comes
		AgencyPhoneBookTest.search(app, found, R.id.lvFinancialKnowledgeCategoryList, "", 20);
		App.type(found.getView().findViewById(R.id.etSearch), "社保");
		found.getView().findViewById(R.id.ivSearch).performClick();
		drag(list);
		app.waitUntil("hits again", () -> rows(list).size() == 3);

		AgencyPhoneBookTest.noHit(app, found, R.id.lvFinancialKnowledgeCategoryList, "没有这篇");
	}

	/** A finger drags the list down (towards earlier rows); the gesture is then taken from it, with no lift. */
	static void drag(ListView list) {
		// The finger starts at the middle of the width, a third of the way down. It then moves 5
		// times by 40 pixels, 200 in all, 10 ms apart, and is cancelled at 60 ms.
		float x = list.getWidth() / 2f, y = list.getHeight() / 3f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_CANCEL, x, y + 200, 0));
	}

	/** Waits until the app's two request threads have finished all they were given, then lets their answers in. */
	static void answered(App app) throws Exception {
		ExecutorService pool = MyExecutorService.getExecutorService();
		// The barrier counts three parties: the two tasks and the test thread.
		CyclicBarrier both = new CyclicBarrier(3);
		for (int i = 0; i < 2; i++) {
			// Each task holds a pool thread until the barrier trips. The barrier trips only once
			// both tasks are running at the same time, which requires the pool to run two tasks at
			// once; otherwise the await never returns.
			pool.execute(() -> {
				try {
					both.await();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
		both.await();
		// The steps let the answers that the finished requests handed to the main thread run
		// before the caller checks.
		app.step();
		app.step();
	}

	@Test
	public void aTabShowsOnlyItsOwnArticles() throws Exception {
		App app = App.start();
		Fragment knowledge = openKnowledge(app);
		ListView list = (ListView) knowledge.getView().findViewById(R.id.lvFinancialKnowledgeCategoryList);
		ViewGroup tabs = (ViewGroup) knowledge.getView().findViewById(R.id.llKnowledgeCategory);
		app.waitUntil("first page", () -> rows(list).size() == 20);

		// 会计实务, then back to 全部 before its list is asked for
		app.click(tabs.getChildAt(2));
		app.click(tabs.getChildAt(0));
		// Advancing the main looper by 300 ms runs delayed work due by then. Here both clicks come
		// before it, so the category tab's list is never asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		answered(app);
		assertEquals(20, rows(list).size());

		// 会计实务 asked for, then back to 全部 before its answer
		app.click(tabs.getChildAt(2));
		// This time the clock advances between the clicks, so the category request is made and its
		// answer comes after the switch back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		app.click(tabs.getChildAt(0));
		answered(app);
		assertEquals(20, rows(list).size());
		// The all tab keeps its 20 rows and first title, so the late answer does not replace them.
		assertEquals("增值税一般纳税人与小规模纳税人的区别", titles(list).get(0));
		app.click(tabs.getChildAt(2));
		app.waitUntil("会计实务", () -> rows(list).size() == 6);
		assertEquals("原始凭证的审核要点", titles(list).get(0));
	}

	@Test
	public void theRightArrowWaitsForTheCategories() {
		App app = App.start();
		app.click(app.login("company_staff", "123456", "customerCompanyMainFragment"), R.id.ivDianhuaben);
		// The knowledge page opens offline, so its categories never load.
		SharedRulesTest.offline(app, () -> app.click(app.visible("otherFragment"), R.id.btnKnowLedge));
		Fragment knowledge = app.visible("financialKnowledgeListFragment");
		app.click(knowledge, R.id.ivCategoryRight);
		// The right arrow is tapped with no categories present and must leave the tab row empty.
		assertEquals(0, ((ViewGroup) knowledge.getView().findViewById(R.id.llKnowledgeCategory)).getChildCount());
	}
}
