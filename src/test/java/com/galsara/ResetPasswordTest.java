/*
 * Robolectric tests of the reset-password screen, opened from the login screen's forgot-password
 * button and filled through RegisterTest.submit. Success is shown by the toast, the return to the
 * login screen, the old password being refused and the new one working. Direct calls to the login
 * API address in LOGIN confirm passwords without going through the UI.
 */
package com.galsara;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: resetting a password (over https) with a verify code of the user's own organisation. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	/**
	 * Called through app.api with name and password pairs, and the reply is matched on its success
	 * text.
	 */
	private static final String LOGIN = "http://www.server.example/admin/index.php?c=api_member&m=login";

	@Test
	public void resetPasswordsReplaceTheOldOnes() {
		App app = App.start();
		app.click(app.activity.findViewById(R.id.btnForgetPassword));
		View screen = app.visible("resetPasswordFragment").getView();
		assertTrue(App.texts(screen).contains(app.activity.getString(R.string.resetPassword)));
		RegisterTest.submit(app, "resetPasswordFragment", "company_staff", "", "", "");
		app.toast(app.activity.getString(R.string.registerMention));

		// Each user resets with their own organisation's code: the agency user first, then the
		// customer user.
		RegisterTest.submit(app, "resetPasswordFragment", "agent_staff", "xc-new", "xc-new", "XC-ADMIN");
		app.toast("密码已重置,请用新密码登录");
		app.visible("loginFragment");
		app.click(app.activity.findViewById(R.id.btnForgetPassword));
		RegisterTest.submit(app, "resetPasswordFragment", "company_staff", "hx-new", "hx-new", "HX2024");
		app.toast("密码已重置,请用新密码登录");
		app.visible("loginFragment");

		// The old password must now get the wrong-password toast, while the new one logs in.
		App.type(app.activity.findViewById(R.id.etUserName), "company_staff");
		App.type(app.activity.findViewById(R.id.etPassword), "123456");
		app.click(app.activity.findViewById(R.id.btnLogin));
		app.toast("用户名或密码错误");
		app.login("company_staff", "hx-new", "customerCompanyMainFragment");
		assertTrue(app.api(LOGIN, "username", "agent_staff", "password", "xc-new").contains("登录成功"));
	}

	@Test
	public void refusesMismatchedPasswordsAnotherOrganisationsCodeAndAnUnknownUser() {
		App app = App.start();
		app.click(app.activity.findViewById(R.id.btnForgetPassword));
		RegisterTest.submit(app, "resetPasswordFragment", "company_staff", "a1", "a2", "HX2024");
		app.toast(app.activity.getString(R.string.registerPwdConfirmErr));
		// This code is refused for this user, although the name and both passwords are otherwise
		// valid.
		RegisterTest.submit(app, "resetPasswordFragment", "company_staff", "a1", "a1", "DF2024");
		app.toast("验证码错误");
		RegisterTest.submit(app, "resetPasswordFragment", "nobody", "a1", "a1", "HX2024");
		app.toast("用户不存在");
		app.visible("resetPasswordFragment");
		// None of the refused attempts changed the original password.
		assertTrue(app.api(LOGIN, "username", "company_staff", "password", "123456").contains("登录成功"));
	}
}
