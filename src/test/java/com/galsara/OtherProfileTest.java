package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: another user's profile, opened from a favourite topic's avatar: see it, report the user, open the site. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {
	/** From the home screen's favourites, taps the avatar on the topic's row and waits for the author's profile. */
	private static Fragment author(App app, Fragment home, String subject) {
		app.click(home, R.id.ivCollection);
		ListView topics = (ListView) app.visible("projectFragmentFav").getView().findViewById(R.id.lvProject);
		// row looks only at children on screen, so the topic must be visible to be found.
		app.waitUntil("topic " + subject, () -> row(topics, subject) != null);
		app.click(row(topics, subject).findViewById(R.id.ivAvatar));
		Fragment profile = app.visible("otherUserInformationFragment");
		// A non-empty first field shows the profile has loaded.
		app.waitUntil("profile", () -> ProfileTest.fields(profile).get(0).length() > 0);
		return profile;
	}

	private static View row(ListView list, String subject) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (App.texts(list.getChildAt(i)).contains(subject)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void companyAdminSeesReportsAndVisitsATopicAuthor() {
		App app = App.start();
		Fragment home = app.login("company_admin", "123456", "customerCompanyMainFragment");
		Fragment profile = author(app, home, "装修建材团购合作");
		// The keywords can arrive later than the other fields, so they get a wait of their own.
		app.waitUntil("keywords", () -> ProfileTest.fields(profile).get(4).length() > 0);
		assertEquals(Arrays.asList("company2_admin", "男", "董事长", "东方建材有限公司", "建材,装修材料"), ProfileTest.fields(profile));
		app.click(profile, R.id.btnJubao);
		app.toast("举报已提交,我们会尽快处理");
		app.click(profile, R.id.btnViewSite);
		ProfileTest.siteShows(app, "东方建材专注家装与工装建材供应");
	}

	@Test
	public void anAgencyColleagueShowsTheAgencyAndItsSite() {
		App app = App.start();
		Fragment home = app.login("agent_admin", "123456", "finanicialCompanyMainFragment");
		Fragment profile = author(app, home, "发票认证截止提醒");
		// Only the first four fields are compared for an agency user.
		assertEquals(Arrays.asList("agent_staff", "女", "会计", "鑫诚财务代理有限公司"), ProfileTest.fields(profile).subList(0, 4));
		app.click(profile, R.id.btnViewSite);
		ProfileTest.siteShows(app, "鑫诚财务成立于2005年");
		// an agency user has no customer company, so none is asked for
		assertFalse(ShadowToast.showedToast("该用户不属于客户公司"));
	}
}
