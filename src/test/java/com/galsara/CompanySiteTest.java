/*
 * Robolectric tests for a company site opened either from a business lead or from the own-site
 * button. Its bottom menu entries, found by text with entry, open fragments of two page kinds: a
 * text page and a list whose items open ActionTypeOneActivity. Favourites are toggled from the
 * title bar and checked against the server's count through keptCompanies. The same helpers are
 * static so other tests can reuse them, and list rows are read through AgencyPhoneBookTest.rows
 * and titles.
 */
package com.galsara;

import static com.galsara.AgencyPhoneBookTest.rows;
import static com.galsara.AgencyPhoneBookTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsara.activity.ActionTypeOneActivity;
import com.galsara.util.constant.URLDefinder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: a company's site: its menu pages, an article opened from a list, and the favourite on and off. */
@RunWith(RobolectricTestRunner.class)
public class CompanySiteTest {
	/** The menu entry (or sub-menu entry) with this name under the view. */
	static View entry(View under, String name) {
		// findViewsWithText matches any view whose text contains name, ignoring case. The first
		// match is returned, and an empty result throws.
		ArrayList<View> found = new ArrayList<View>();
		under.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	static Fragment home(App app) {
		Fragment home = app.login("company_staff", "123456", "customerCompanyMainFragment");
		// The more-leads link appearing marks the home as loaded.
		app.waitUntil("leads", () -> App.texts(home.getView()).contains("查看更多商机 >"));
		return home;
	}

	static Fragment page(App app, Fragment site, String menu, String tag) {
		// Taps the named entry in the site's bottom menu and returns the fragment that becomes
		// visible under the given tag.
		app.click(entry(site.getView().findViewById(R.id.llBottomMenus), menu));
		return app.visible(tag);
	}

	static int keptCompanies(App app) throws Exception {
		// Reads the server's total of favourite companies through app.api, independent of what the
		// screen shows.
		return new JSONObject(app.api(URLDefinder.URL_COLLECTED_COMPANY_LIST)).getJSONObject("data").getInt("total");
	}

	@Test
	public void anotherCompanysSiteShowsItsPagesAndAnArticleAndIsKeptThenDropped() throws Exception {
		App app = App.start();
		app.click(((ViewGroup) home(app).getView().findViewById(R.id.llShangji)).getChildAt(1));
		Fragment site = app.visible("companyFragment");
		app.waitUntil("home page", () -> App.texts(site.getView()).contains("东方建材专注家装与工装建材供应，品类齐全，配送及时。"));
		// Another company's site shows exactly its two menu entries.
		assertEquals(Arrays.asList("企业介绍", "产品展示"), App.texts(site.getView().findViewById(R.id.llBottomMenus)));

		Fragment about = page(app, site, "企业介绍", "actionTypeOneFragment");
		app.waitUntil("about", () -> App.texts(about.getView()).contains("东方建材有限公司主营瓷砖、涂料、板材，拥有3000平方米仓库。"));

		ListView list = (ListView) page(app, site, "产品展示", "actionTypeTwoFragment").getView().findViewById(R.id.lv);
		app.waitUntil("products", () -> rows(list).size() == 3);
		assertTrue(rows(list).get(0).containsAll(Arrays.asList("仿古砖系列", "600x600仿古砖，多色可选")));
		assertEquals("生态板", rows(list).get(2).get(0));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(ActionTypeOneActivity.class.getName(), open.getComponent().getClassName());
		// The article activity is built separately from the started Intent, so its content is
		// checked in its own window. Its back button must finish it.
		ActionTypeOneActivity article = Robolectric.buildActivity(ActionTypeOneActivity.class, open).setup().get();
		app.waitUntil("article", () -> App.texts(article.getWindow().getDecorView()).contains("仿古砖系列，规格600x600，颜色多样。"));
		app.click(article.findViewById(R.id.btnBack));
		assertTrue(article.isFinishing());

		View favourite = site.getView().findViewById(R.id.btnRight);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		app.click(favourite);
		app.toast("收藏成功");
		// The server count goes from 1 back to 0 as the favourite button is tapped twice.
		assertEquals(1, keptCompanies(app));
		app.click(favourite);
		app.toast("已取消收藏");
		assertEquals(0, keptCompanies(app));
	}

	@Test
	public void ownSiteHasNoFavouriteAndOpensASubMenuPage() {
		App app = App.start();
		app.click(home(app), R.id.ivWebsite);
		Fragment site = app.visible("companyFragment");
		View menus = site.getView().findViewById(R.id.llBottomMenus);
		app.waitUntil("menus", () -> App.texts(menus).equals(Arrays.asList("公司简介", "新闻动态", "产品服务", "联系我们")));
		// On the company's own site, the favourite button is hidden.
		assertEquals(View.GONE, site.getView().findViewById(R.id.btnRight).getVisibility());

		app.click(entry(menus, "产品服务"));
		// An entry with sub-entries opens a popup instead of a page. Choosing one dismisses the
		// popup and opens its list.
		PopupWindow sub = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(Arrays.asList("商品批发", "零售门店"), App.texts(sub.getContentView()));
		app.click(entry(sub.getContentView(), "零售门店"));
		assertTrue(!sub.isShowing());
		ListView stores = (ListView) app.visible("actionTypeTwoFragment").getView().findViewById(R.id.lv);
		app.waitUntil("stores", () -> rows(stores).size() == 2);
		assertEquals(Arrays.asList("学院路店", "五道口店"), titles(stores));
	}

	@Test
	public void productRowsShowTheirOwnPictureAndTheLoadingRowTakesNoTap() {
		App app = App.start();
		app.click(((ViewGroup) home(app).getView().findViewById(R.id.llShangji)).getChildAt(1));
		Fragment site = app.visible("companyFragment");
		app.waitUntil("menus", () -> App.texts(site.getView().findViewById(R.id.llBottomMenus)).contains("产品展示"));
		ListView list = (ListView) page(app, site, "产品展示", "actionTypeTwoFragment").getView().findViewById(R.id.lv);
		app.waitUntil("products", () -> rows(list).size() == 3);
		// the row that showed 环保乳胶漆 (no picture) shows 仿古砖系列 with its picture
		ListAdapter products = list.getAdapter();
		// The row built for position 1, which has no picture, is passed back as convertView for
		// position 0. Its picture must then become visible, so a recycled row does not keep its
		// hidden picture.
		View row = products.getView(0, products.getView(1, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivImg).getVisibility());

		// Reopened while offline, the list is left with only its loading row, and tapping position
		// 0 must start no activity.
		SharedRulesTest.offline(app, () -> page(app, site, "产品展示", "actionTypeTwoFragment"));
		((ListView) app.visible("actionTypeTwoFragment").getView().findViewById(R.id.lv)).performItemClick(null, 0, 0);
		assertNull(shadowOf(app.activity).getNextStartedActivity());
	}
}
