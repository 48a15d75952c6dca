/*
 * Robolectric tests that drive the own-profile screen through the shared App helper. Each test
 * logs in, opens the profile from the home screen's person icon and waits in loaded until the
 * server's answer fills the fields. fields reads five text views in a fixed order, so the
 * assertions compare whole lists or subLists of it, and siteShows waits for the organisation site
 * screen to contain a given text. The avatar test plays both the gallery and the crop activity by
 * answering the started Intents through the activity's shadow, then checks the stored avatar on
 * the server.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.util.constant.URLDefinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the own profile: see it, change sex and job, upload an avatar from the gallery, open the own site. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	/** The profile screen once the server's answers have filled it in. */
	static Fragment loaded(App app) {
		Fragment profile = app.visible("userInformationFragment");
		// Waits on the user name (index 0) and the keywords (index 4), the first and last fields
		// in fields' order. An empty text is taken to mean the answer has not arrived yet.
		app.waitUntil("profile", () -> fields(profile).get(0).length() > 0 && fields(profile).get(4).length() > 0);
		return profile;
	}

	/** User name, sex, job, organisation and keywords, as the (own or other's) profile shows them. */
	static List<String> fields(Fragment profile) {
		String[] out = new String[5];
		// The order of these ids fixes the list order every caller indexes into: 0 user name, 1
		// sex, 2 job, 3 organisation, 4 keywords.
		int[] ids = {R.id.etUsername, R.id.etSex, R.id.etPosition, R.id.tvCompanyName, R.id.etKeyword};
		for (int i = 0; i < ids.length; i++) {
			// getView() must be non-null here, so the fragment must already have its view, or this
			// throws a NullPointerException.
			out[i] = ((TextView) profile.getView().findViewById(ids[i])).getText().toString();
		}
		return Arrays.asList(out);
	}

	static void siteShows(App app, String text) {
		Fragment site = app.visible("companyFragment");
		// Matches a substring of the toString of App.texts' result, so only a fragment of the
		// site's text needs to be known.
		app.waitUntil("site " + text, () -> App.texts(site.getView()).toString().contains(text));
	}

	@Test
	public void companyAdminChangesSexAndJobAndOpensTheOwnSite() {
		App app = App.start();
		Fragment home = app.login("company_admin", "123456", "customerCompanyMainFragment");
		app.click(home, R.id.ivPerson);
		Fragment profile = loaded(app);
		assertEquals(Arrays.asList("company_admin", "男", "总经理", "华夏商贸有限公司", "日用百货,批发,零售"), fields(profile));
		app.click(profile, R.id.etSex);
		// The sex field opens a dialog instead of taking typed text, and the latest dialog is the
		// one the click just showed.
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnGirl));
		App.type(profile.getView().findViewById(R.id.etPosition), "财务总监");
		app.click(profile, R.id.btnSave);
		app.toast("修改成功");

		// Leaving the profile and reopening it from home makes the second check read what is
		// loaded again, not the views that were just edited.
		app.click(profile, R.id.btnBack);
		app.click(home, R.id.ivPerson);
		Fragment again = loaded(app);
		// subList(1, 3) takes indexes 1 and 2, which are the sex and the job.
		assertEquals(Arrays.asList("女", "财务总监"), fields(again).subList(1, 3));
		app.click(again, R.id.btnViewSite);
		siteShows(app, "华夏商贸有限公司成立于2008年");
	}

	@Test
	public void avatarPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
		App app = App.start();
		app.click(app.login("company_staff", "123456", "customerCompanyMainFragment"), R.id.ivPerson);
		Fragment profile = loaded(app);
		// The shadow records the Intents the activity starts and lets the test hand results back,
		// as the picking app would.
		ShadowActivity device = shadowOf(app.activity);
		app.click(profile, R.id.ivPhoto);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePhotoByGallery));
		Intent pick = device.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancelled pick must start nothing further, and in particular no crop.
		device.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(device.getNextStartedActivity());

		app.click(profile, R.id.ivPhoto);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePhotoByGallery));
		// Writes a 48×48 blue JPEG to a temp file, and its file Uri is what the pick result
		// returns. The crop Intent must then carry that same Uri.
		File jpeg = File.createTempFile("gallery", ".jpg");
		Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		device.receiveResult(device.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		Intent crop = device.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(jpeg), crop.getData());
		// A 40×40 scaled copy goes back as the crop result's "data" extra. Its 40 px width is what
		// the served file is checked against below.
		Bitmap cropped = Bitmap.createScaledBitmap(picture, 40, 40, true);
		device.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		app.toast("头像上传成功");
		ImageView photo = (ImageView) profile.getView().findViewById(R.id.ivPhoto);
		// assertSame proves the image view shows the very bitmap from the crop result, not a
		// decoded copy.
		assertSame(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		// Reads the server's record of the logged-in user. avatar_middle is a path relative to the
		// static folder.
		String avatar = new JSONObject(app.api(URLDefinder.URL_CUSTOMER_INFO_QUERY)).getJSONObject("data").getString("avatar_middle");
		assertTrue(avatar, avatar.startsWith("upload/avatar/"));
		try (InputStream in = new URL("http://127.0.0.1/admin/static/" + avatar).openStream()) {
			byte[] served = in.readAllBytes();
			// A width of 40 ties the served image to the cropped bitmap rather than to the 48 px
			// original.
			assertEquals(40, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		}
	}

	@Test
	public void agencyStaffSeesTheAgencyAndOpensItsSite() {
		App app = App.start();
		// Agency staff land on a different home fragment but reach the same profile screen through
		// ivPerson.
		app.click(app.login("agent_staff", "123456", "finanicialCompanyMainFragment"), R.id.ivPerson);
		Fragment profile = loaded(app);
		assertEquals(Arrays.asList("agent_staff", "女", "会计", "鑫诚财务代理有限公司", "代理记账,税务申报,工商注册"), fields(profile));
		app.click(profile, R.id.btnViewSite);
		siteShows(app, "鑫诚财务成立于2005年");
	}
}
