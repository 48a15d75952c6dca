/*
 * Robolectric tests of the settings screen, reached from a home screen's settings icon. banner
 * reads which drawable resource the banner switch was last given, and bannerOnServer reads the
 * same state back from the server, so each toggle is checked on both sides. send drives one
 * feedback form through an empty submit and then a filled one. The update tests install an older
 * version first, decline the offer at start and ask again from settings. The last one holds the
 * download's connection in a ProxySelector until the activity has been recreated.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galsara.util.constant.URLDefinder;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the settings screen: banner on/off, feedback and advice, about, update check, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static Fragment settings(App app, String user, String home) {
		// Every user here has the password 123456. login returns the home fragment whose settings
		// icon is then tapped.
		app.click(app.login(user, "123456", home), R.id.ivSetting);
		return app.visible("settingFragment");
	}

	private static int banner(Fragment settings) {
		ImageView image = (ImageView) settings.getView().findViewById(R.id.ivBannerOnOffAction);
		// getCreatedFromResId gives the resource id the drawable was loaded from, so swich_on and
		// swich_off can be told apart.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static String bannerOnServer(App app) throws Exception {
		return new JSONObject(app.api(URLDefinder.URL_CUSTOMER_INFO_QUERY)).getJSONObject("data").getString("companyadopen");
	}

	/** Opens a feedback form from the settings row, sends it (empty first) and is back on the settings screen. */
	private static void send(App app, Fragment settings, int row, int title) {
		app.click(settings, row);
		Fragment form = app.visible("useFeedbackFragment");
		assertTrue(App.texts(form.getView()).contains(app.activity.getString(title)));
		app.click(form, R.id.btnUseFeedbackSubmit);
		app.toast(app.activity.getString(R.string.inputNotCompleteToast));
		// The row id is part of the typed text, so the two forms send different titles.
		App.type(form.getView().findViewById(R.id.etUseFeedbackTitle), "标题" + row);
		App.type(form.getView().findViewById(R.id.etUseFeedbackContent), "内容" + row);
		// Clears the empty-form toast so that the next check is made against toasts from this
		// submit.
		ShadowToast.reset();
		app.click(form, R.id.btnUseFeedbackSubmit);
		app.toast("提交成功,感谢您的反馈");
		app.visible("settingFragment");
	}

	@Test
	public void companySwitchesTheBannerSendsFeedbackAndAdviceAndReadsAbout() throws Exception {
		App app = App.start();
		Fragment settings = settings(app, "company_admin", "customerCompanyMainFragment");
		assertEquals(R.drawable.swich_on, banner(settings));
		app.click(settings, R.id.ivBannerOnOffAction);
		app.waitUntil("banner off", () -> banner(settings) == R.drawable.swich_off);
		assertEquals("0", bannerOnServer(app));
		// Tapping the row, not only the switch image, also toggles the banner.
		app.click(settings, R.id.rlBannerOnStatus);
		app.waitUntil("banner on", () -> banner(settings) == R.drawable.swich_on);
		assertEquals("1", bannerOnServer(app));

		send(app, settings, R.id.rlUseFeedBack, R.string.useFeedback);
		send(app, settings, R.id.rlAdvice, R.string.settingAdvice);

		app.click(settings, R.id.rlAbountProduction);
		Fragment about = app.visible("aboutProductFragment");
		assertTrue(App.texts(about.getView()).contains(app.activity.getString(R.string.product_desc)));
		app.click(about, R.id.btnBack);
		app.click(app.visible("settingFragment"), R.id.rlUpdate);
		app.toast("当前为最新版本");
	}

	@Test
	public void agencyHasNoAdviceEntryAndLoggingOutEndsTheSession() throws Exception {
		App app = App.start();
		Fragment settings = settings(app, "agent_admin", "finanicialCompanyMainFragment");
		// For an agency the advice row is hidden with GONE rather than taken out of the layout.
		assertEquals(View.GONE, settings.getView().findViewById(R.id.rlAdvice).getVisibility());
		app.click(settings, R.id.btnExit);
		app.visible("loginFragment");
		// The session has ended on the server too: the info query now answers with the
		// please-log-in text.
		assertTrue(app.api(URLDefinder.URL_CUSTOMER_INFO_QUERY).contains("请先登录"));
	}

	/** With version 1.0 installed, the offer at the start is declined and the update asked for again in a company's settings. */
	private static App updateAskedForInTheSettings() throws Exception {
		StartTest.installVersion("1.0");
		App app = App.start();
		// Kept so the wait below can tell the settings' update dialog from the one shown at start
		// by identity.
		Dialog atStart = ShadowDialog.getLatestDialog();
		app.click(atStart.findViewById(R.id.btnCancel));
		app.click(settings(app, "company_admin", "customerCompanyMainFragment"), R.id.rlUpdate);
		app.waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != atStart);
		return app;
	}

	@Test
	public void anUpdateNotSignedLikeTheAppIsNotInstalled() throws Exception {
		App app = updateAskedForInTheSettings();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(App.texts(offer.getWindow().getDecorView()).contains("产品版本有升级,是否要下载安装?"));
		app.click(offer.findViewById(R.id.btnOk));
		app.toast("下载出错");
		// No activity is started and no apk file is left in the files directory.
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertFalse(new File(app.activity.getFilesDir(), "galsara.apk").exists());
	}

	@Test
	public void aDownloadThatEndsAfterTheScreenIsRebuiltStillReportsItsError() throws Exception {
		App app = updateAskedForInTheSettings();
		// the download's connection waits until the activity is rebuilt (as on a rotation), so it ends on a detached screen
		final CountDownLatch rebuilt = new CountDownLatch(1);
		final ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					rebuilt.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and lets the connection carry on.
					Thread.currentThread().interrupt();
				}
				// Hands over to the original selector, so the held connection goes on as usual
				// once released.
				return online.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
			// recreate rebuilds the activity while the download is still held, so the download
			// ends against a new screen.
			app.activity.recreate();
			app.step();
		} finally {
			// Restores the selector before releasing the latch so that later connections do not
			// wait. Releasing it in finally keeps the download thread from blocking forever if a
			// step throws.
			ProxySelector.setDefault(online);
			rebuilt.countDown();
		}
		// The error toast must still appear after the rebuild.
		app.toast("下载出错");
	}
}
