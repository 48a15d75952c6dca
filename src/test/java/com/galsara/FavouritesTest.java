/*
 * Runs the favourites screen as a company user. The topic tab lists and searches favourite topics.
 * The company tab lists, searches and opens favourite companies, and a company taken out from its
 * own page disappears from the list and from the server's count. Row reading, titles and searching
 * come from AgencyPhoneBookTest. A second test refreshes and searches while offline, then checks
 * the list still searches. A third seeds favourites through the API so the topic list needs a
 * second page, then searches while the list is being dragged.
 */
package com.galsara;

import static com.galsara.AgencyPhoneBookTest.rows;
import static com.galsara.AgencyPhoneBookTest.search;
import static com.galsara.AgencyPhoneBookTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.galsara.util.constant.URLDefinder;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the favourite topics and companies, searched (no hit: the empty note), a company opened and taken out of the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Test
	public void companyTakenOutOfTheFavouritesLeavesTheList() throws Exception {
		App app = App.start();
		app.click(app.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivCollection);
		Fragment fav = app.visible("favFragment");
		Fragment topics = app.visible("projectFragmentFav");
		ListView topicList = (ListView) topics.getView().findViewById(R.id.lvProject);
		app.waitUntil("topics", () -> rows(topicList).size() == 2);
		// The first text of the single hit is the topic's title.
		assertEquals("装修建材团购合作", search(app, topics, R.id.lvProject, "建材", 1).get(0).get(0));

		app.click(fav, R.id.btnCompany);
		Fragment companies = app.visible("favouriteCompanyListFragment");
		ListView list = (ListView) companies.getView().findViewById(R.id.lv);
		app.waitUntil("companies", () -> rows(list).size() == 2);
		assertEquals(Arrays.asList("锦程物流有限公司", "明远科技有限公司"), titles(list));
		assertEquals("明远科技有限公司", search(app, companies, R.id.lv, "科技", 1).get(0).get(0));
		AgencyPhoneBookTest.noHit(app, companies, R.id.lv, "无此公司");
		// An empty search brings back both companies before one is opened.
		search(app, companies, R.id.lv, "", 2);

		// Position 1 opens the first company, the one that is later gone from the list.
		list.performItemClick(null, 1, 0);
		Fragment company = app.visible("companyFragment");
		app.waitUntil("the company's site", () -> App.texts(company.getView()).contains("北京市内当日达，提供仓储与配送一体化服务。"));
		View favourite = company.getView().findViewById(R.id.btnRight);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		app.click(favourite);
		app.toast("已取消收藏");
		app.click(company, R.id.btnBack);
		app.visible("favFragment");

		app.click(fav, R.id.btnShangji);
		// Switching to the topic tab and back makes the company tab show its list again, now with
		// one company left.
		app.click(fav, R.id.btnCompany);
		app.waitUntil("the list without it", () -> titles(list).equals(Arrays.asList("明远科技有限公司")));
		// The server is asked directly as well: its collected-company total must have dropped to
		// 1.
		JSONObject kept = new JSONObject(app.api(URLDefinder.URL_COLLECTED_COMPANY_LIST)).getJSONObject("data");
		assertEquals("1", kept.getString("total"));
	}

	@Test
	public void aFailedRefreshOrSearchOfTheCompaniesCanBeTriedAgain() {
		App app = App.start();
		app.click(app.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivCollection);
		app.click(app.visible("favFragment"), R.id.btnCompany);
		Fragment companies = app.visible("favouriteCompanyListFragment");
		ListView list = (ListView) companies.getView().findViewById(R.id.lv);
		app.waitUntil("companies", () -> rows(list).size() == 2);
		SharedRulesTest.offline(app, () -> AgencyHomeTest.drag(app, list, 10, 400));
		// After the failed refresh, no refreshing label may stay in the list.
		assertFalse(App.texts(list).contains("正在刷新..."));
		SharedRulesTest.offline(app, () -> app.click(companies, R.id.ivSearch));
		// With the same start and end the drag moves nothing and acts as a tap. The empty search
		// after it must still give both companies.
		AgencyHomeTest.drag(app, list, 20, 20); // a tap where the first company was
		search(app, companies, R.id.lv, "", 2);
	}

	@Test
	public void favouriteTopicsPageOnAfterAFailedPageAndSearchFromTheFirstPage() throws Exception {
		App app = App.start();
		Fragment home = app.login("company_admin", "123456", "customerCompanyMainFragment");
		for (int i = 1; i <= 3; i++) {
			// Three new topics are added so that, with the seeded ones, there is more than one
			// page of favourites.
			app.api(URLDefinder.URL_ADD_TOPIC, "subject", "收藏的话题" + i, "message", "内容", "groupid", "1");
		}
		for (int i = 1; i <= 21; i++) {
			// Thread ids 1 to 21 are toggled, so the favourite list reaches 21: a first page of 20
			// and one more on the second.
			app.api(URLDefinder.URL_MODIFY_TOPIC_FAV, "threadid", String.valueOf(i));
		}
		app.click(home, R.id.ivCollection);
		Fragment topics = app.visible("projectFragmentFav");
		ListView list = (ListView) topics.getView().findViewById(R.id.lvProject);
		app.waitUntil("first page", () -> rows(list).size() == 20);
		// The opening asks for page 1 twice. Both answers must be in, or a late one could replace
		// the page that is loaded next.
		KnowledgeTest.answered(app); // the opening's two page-1 loads (its own and the pull header's) have both answered
		SharedRulesTest.offline(app, () -> list.setSelection(list.getCount() - 1));
		// The first request for page 2 fails offline. Selecting the end again online must still
		// fetch it, 20 + 1 = 21 rows.
		list.setSelection(list.getCount() - 1);
		app.waitUntil("second page", () -> rows(list).size() == 21);

		// searched while the list is dragged, before the answer
		App.type(topics.getView().findViewById(R.id.etSearch), "收藏的话题");
		topics.getView().findViewById(R.id.ivSearch).performClick();
		KnowledgeTest.drag(list);
		// The drag starts before the search answers, and the three added topics must still show.
		app.waitUntil("topics found", () -> rows(list).size() == 3);
	}
}
