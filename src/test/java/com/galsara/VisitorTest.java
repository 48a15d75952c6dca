/*
 * Walks a visitor session from the login screen. Entering as a visitor and picking the customer
 * side must open a connection to port 443 on the local host, as recorded by LoginTest.connections.
 * Profile and settings changes are refused with a toast, and app.api confirms the server still
 * holds the old values. The exit button then leads to the trial request form, which refuses an
 * empty submit and returns to login after a filled one. A second visitor entry, on the agency
 * side, shows exit again.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the visitor trial (demo logins, with its limits in force) and leaving it with a trial request. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
	@After
	public void endTrial() {
		// the trial flag is process-wide: leave no visitor behind for the next test
		SharedPreferenceUtils.setTiyan(false);
	}

	@Test
	public void customerTrialCannotChangeSettingsAndEndsWithATrialRequest() throws Exception {
		App app = App.start();
		// Exit belongs to the activity, not to a fragment, so it is looked up once and its
		// visibility is followed across screens.
		View exit = app.activity.findViewById(R.id.btnExit);
		app.click(app.activity.findViewById(R.id.btnUnLoginUser));
		Fragment visitor = app.visible("visitorFragment");
		assertTrue(App.texts(visitor.getView()).contains("游客"));
		List<String> seen = LoginTest.connections(() -> {
			app.click(visitor, R.id.btnFindCompany);
			app.visible("customerCompanyMainFragment");
		});
		assertTrue("the demo login goes over https: " + seen, seen.contains("127.0.0.1:443"));
		Fragment home = app.visible("customerCompanyMainFragment");
		assertEquals(View.VISIBLE, exit.getVisibility());

		app.click(home, R.id.ivPerson);
		Fragment profile = ProfileTest.loaded(app);
		App.type(profile.getView().findViewById(R.id.etPosition), "体验岗位");
		app.click(profile, R.id.btnSave);
		app.toast("体验用户不允许修改");
		app.click(profile, R.id.btnBack);
		app.click(home, R.id.ivSetting);
		// Clears the toasts recorded so far, so the next check cannot pass on the same text left
		// over from the profile save.
		ShadowToast.reset();
		app.click(app.visible("settingFragment"), R.id.ivBannerOnOffAction);
		app.toast("体验用户不允许修改");
		JSONObject me = new JSONObject(app.api(URLDefinder.URL_CUSTOMER_INFO_QUERY)).getJSONObject("data");
		// jobname is still 经理 despite the typed 体验岗位, and companyadopen still "1" despite the
		// banner switch, so neither change was stored.
		assertEquals("经理", me.getString("jobname"));
		assertEquals("1", me.getString("companyadopen"));

		app.click(exit);
		Fragment request = app.visible("tryFragment");
		// Exit is hidden while the request form shows, and visible again after the next visitor
		// entry.
		assertEquals(View.GONE, exit.getVisibility());
		app.click(request, R.id.btnUseFeedbackSubmit);
		// The expected text for an incomplete form comes from the app's string resource rather
		// than a literal.
		app.toast(app.activity.getString(R.string.inputNotCompleteToast));
		App.type(request.getView().findViewById(R.id.etUseFeedbackContent), "王先生 13900001111");
		app.click(request, R.id.btnUseFeedbackSubmit);
		app.toast("提交成功,感谢您的反馈");
		app.visible("loginFragment");

		// A second visitor entry in the same test, this time through btnCreateFinacialCompany,
		// which leads to the agency home screen.
		app.click(app.activity.findViewById(R.id.btnUnLoginUser));
		app.click(app.visible("visitorFragment"), R.id.btnCreateFinacialCompany);
		app.visible("finanicialCompanyMainFragment");
		assertEquals(View.VISIBLE, exit.getVisibility());
	}
}
