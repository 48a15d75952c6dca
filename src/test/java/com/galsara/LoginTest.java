package com.galsara;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.galsara.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: logging in checks the fields, shows the server's refusal, remembers the user and opens the home of the role. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void customerStaffLandsOnTheCompanyHomeAndIsRemembered() {
		App app = App.start();
		app.click(app.activity.findViewById(R.id.btnLogin));
		app.toast(app.activity.getString(R.string.loginMessageIsEmpty));

		App.type(app.activity.findViewById(R.id.etUserName), "company_staff");
		App.type(app.activity.findViewById(R.id.etPassword), "654321");
		app.click(app.activity.findViewById(R.id.btnLogin));
		app.toast("用户名或密码错误");

		app.login("company_staff", "123456", "customerCompanyMainFragment");

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		new App(again).visible("loginFragment");
		assertEquals("company_staff", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void agencyUserLandsOnTheAgencyHome() {
		App.start().login("agent_admin", "123456", "finanicialCompanyMainFragment");
	}
}
