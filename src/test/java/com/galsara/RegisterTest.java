/*
 * Robolectric tests of account registration. submit fills the four fields of a register-style
 * screen and taps its button, and ResetPasswordTest reuses it for the reset screen, which has the
 * same ids. Successful registrations are then checked by logging in and by reading the new user's
 * role and organisation back from the server.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galsara.activity.MainActivity;
import com.galsara.util.constant.URLDefinder;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: registering with an organisation's verify code gives a login with that organisation's role. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/** Fills the register screen (from the login screen's 注册账号) and taps 注册. */
	static void submit(App app, String screen, String user, String password, String confirm, String code) {
		// The screen tag is a parameter because the reset-password screen uses the same field and
		// button ids.
		Fragment f = app.visible(screen);
		View v = f.getView();
		App.type(v.findViewById(R.id.etUserName), user);
		App.type(v.findViewById(R.id.etPassword), password);
		App.type(v.findViewById(R.id.etPasswordConfirm), confirm);
		App.type(v.findViewById(R.id.etKey), code);
		app.click(v.findViewById(R.id.btnRegister));
	}

	@Test
	public void newUsersGetTheRoleOfTheirCodeAndLogIn() throws Exception {
		App app = App.start();
		app.click(app.activity.findViewById(R.id.btnRegisterAccount));
		// Empty passwords are refused with the registerMention text.
		submit(app, "registerFragment", "hx_cashier", "", "", "HX2024");
		app.toast(app.activity.getString(R.string.registerMention));

		// LoginTest.connections records the connections opened while the steps run, so the check
		// below can see where the password was sent.
		List<String> seen = LoginTest.connections(() -> {
			submit(app, "registerFragment", "hx_cashier", "pw1234", "pw1234", "HX2024");
			app.toast("注册成功");
		});
		assertTrue("the password goes over https: " + seen, seen.contains("127.0.0.1:443"));
		app.visible("loginFragment");
		app.click(app.activity.findViewById(R.id.btnRegisterAccount));
		submit(app, "registerFragment", "xc_boss", "pw5678", "pw5678", "XC-ADMIN");
		app.toast("注册成功");
		app.visible("loginFragment");

		// The customer code's user must reach the customer home screen, and the server must report
		// that user's role code and organisation.
		app.login("hx_cashier", "pw1234", "customerCompanyMainFragment");
		JSONObject me = new JSONObject(app.api(URLDefinder.URL_CUSTOMER_INFO_QUERY)).getJSONObject("data");
		assertEquals("C02", me.getString("adminrolecode"));
		assertEquals("华夏商贸有限公司", me.getString("admincompanyname"));

		// A freshly built second activity logs in the user registered with the agency code, who
		// must reach the agency home screen.
		App again = new App(Robolectric.buildActivity(MainActivity.class).setup().get());
		again.visible("loginFragment");
		again.login("xc_boss", "pw5678", "finanicialCompanyMainFragment");
	}

	@Test
	public void refusesMismatchedPasswordsATakenNameAndAnUnknownCode() {
		App app = App.start();
		app.click(app.activity.findViewById(R.id.btnRegisterAccount));
		// Each refusal is checked by its toast, and the screen stays on registerFragment
		// throughout.
		submit(app, "registerFragment", "someone", "pw1", "pw2", "HX2024");
		app.toast(app.activity.getString(R.string.registerPwdConfirmErr));
		submit(app, "registerFragment", "company_admin", "pw1", "pw1", "HX2024");
		app.toast("用户名已存在");
		submit(app, "registerFragment", "someone", "pw1", "pw1", "NO-SUCH-CODE");
		app.toast("验证码错误");
		app.visible("registerFragment");
	}
}
