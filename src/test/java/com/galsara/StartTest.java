/*
 * Checks what happens at startup. installVersion makes the package manager report a given version
 * name for com.galsara, so that the app sees an older build. Each test that expects the update
 * dialog calls it before the app starts. From there the tests press OK, which closes the dialog
 * and starts a VIEW intent for an APK, or Cancel, which leaves the login screen showing. Without
 * installVersion, no dialog may be shown at all.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launch screen hands on to the login screen; an older installed version is offered the update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Takes the package info Robolectric already holds for the app and changes only versionName.
	 * It then installs that info again through the shadow package manager, so later lookups of
	 * com.galsara report the given name.
	 */
	static void installVersion(String versionName) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageInfo("com.galsara", 0);
		info.versionName = versionName;
		shadowOf(pm).installPackage(info);
	}

	@Test
	public void olderVersionDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		installVersion("1.0");
		App app = App.launch();
		// The launch fragment must be on screen right after launch. The hand-over to loginFragment
		// is checked only after that.
		assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("launchFragment").isVisible());
		app.visible("loginFragment");
		// getLatestDialog returns the last dialog Robolectric saw, which must be the update prompt
		// by the time the login screen shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("产品版本有升级,是否要下载安装?"));

		app.click(dialog.findViewById(R.id.btnOk));
		assertFalse(dialog.isShowing());
		// No intent is read until one has been started. peek leaves it queued for
		// getNextStartedActivity on the next line.
		app.waitUntil("installer", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Only the path of the data URI is compared, not its scheme: galsara.apk directly in the
		// activity's files directory.
		assertEquals(new File(app.activity.getFilesDir(), "galsara.apk").getPath(), installer.getData().getPath());
	}

	@Test
	public void cancelClosesTheUpdateDialog() throws Exception {
		installVersion("1.0");
		App app = App.start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		app.click(dialog.findViewById(R.id.btnCancel));
		assertFalse(dialog.isShowing());
		assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("loginFragment").isVisible());
	}

	@Test
	public void latestVersionGetsNoDialog() {
		// No installVersion here, so the reported version is the built one, and no dialog of any
		// kind may have been shown.
		App.start();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
