/*
 * Exercises topic screens end to end. A customer admin opens a favourite topic, pages its replies,
 * posts a reply and turns the favourite off and on. keptTopics checks the favourite count on the
 * server through app.api. A customer staff member reaches a group's topics with groupTopics, opens
 * the publish screen with publishInGroupOf, adds photos with pickAndCrop and submits with write. A
 * visitor who follows the same path is refused, and the visitor flag is cleared in a finally
 * block. rows and titles are borrowed from AgencyPhoneBookTest.
 */
package com.galsara;

import static com.galsara.AgencyPhoneBookTest.rows;
import static com.galsara.AgencyPhoneBookTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsara.bean.Reply;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: a topic's replies page by page, a reply, favourite off and on, and a new topic with photos (not for a visitor). */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	/** Who wrote each reply row, and what. */
	static List<String> replies(Fragment topic) {
		// Only children of llReply whose tag is a Reply count as replies, so any other child, such
		// as the paging footer, is skipped.
		ViewGroup list = (ViewGroup) topic.getView().findViewById(R.id.llReply);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() instanceof Reply) {
				View row = list.getChildAt(i);
				// Each entry reads name:message, in the form compared at index 0 and index 23
				// below.
				out.add(((TextView) row.findViewById(R.id.tvName)).getText() + ":" + ((TextView) row.findViewById(R.id.tvMsgContent)).getText());
			}
		}
		return out;
	}

	/**
	 * Takes the last child of llReply as the footer. Null means the last row is a reply, so there
	 * is no further page to load.
	 */
	static View footer(Fragment topic) {
		ViewGroup list = (ViewGroup) topic.getView().findViewById(R.id.llReply);
		// With no children, getChildAt(-1) returns null and the next line throws a
		// NullPointerException, so callers first wait for replies.
		View last = list.getChildAt(list.getChildCount() - 1);
		return last.getTag() instanceof Reply ? null : last;
	}

	static int keptTopics(App app) throws Exception {
		// Reads data.total from the server's own JSON answer, independent of what the screen
		// shows.
		return new JSONObject(app.api(URLDefinder.URL_GET_SHANGJI_FAV)).getJSONObject("data").getInt("total");
	}

	@Test
	public void repliesPageAReplyIsAddedAndTheFavouriteGoesOffAndOn() throws Exception {
		App app = App.start();
		app.click(app.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivCollection);
		ListView kept = (ListView) app.visible("projectFragmentFav").getView().findViewById(R.id.lvProject);
		// Two favourites at the start; the same count of 2 is checked again after the favourite
		// goes off and on.
		app.waitUntil("favourite topics", () -> rows(kept).size() == 2);
		assertEquals(Arrays.asList("寻找长期合作的物流伙伴", "装修建材团购合作"), titles(kept));
		kept.performItemClick(null, 1, 0);
		Fragment topic = app.visible("topicDetail");
		// The first page holds exactly twenty replies. The footer click below adds four more, 24
		// in all, after which footer returns null.
		app.waitUntil("first page of replies", () -> replies(topic).size() == 20);
		// The body is compared with the seven leading spaces it is displayed with.
		assertTrue(App.texts(topic.getView()).contains("       华夏商贸日用百货批发业务扩大，需要北京市内及周边的长期配送合作伙伴，有意者请回复或站内联系。"));
		assertEquals("杨立新:我们有合作的物流公司，可以介绍给您。", replies(topic).get(0));
		assertEquals("查看更多...", ((TextView) footer(topic).findViewById(R.id.tv)).getText().toString());
		app.click(footer(topic));
		app.waitUntil("second page", () -> replies(topic).size() == 24);
		assertEquals("陈志强:已经找到合作伙伴了，感谢各位！", replies(topic).get(23));
		assertEquals(null, footer(topic));

		// Sending with an empty input box must only raise a toast.
		app.click(topic, R.id.ivReply);
		app.toast("评论内容不能为空");
		App.type(topic.getView().findViewById(R.id.etSearch), "我们也可以提供配送服务。");
		app.click(topic, R.id.ivReply);
		// After a successful reply, the list is expected to drop back to the first page of twenty.
		// So the new reply, the 25th, appears at index 24 only after paging again.
		app.waitUntil("replies reloaded", () -> replies(topic).size() == 20);
		app.click(footer(topic));
		app.waitUntil("the new reply", () -> replies(topic).size() == 25);
		assertEquals("陈志强:我们也可以提供配送服务。", replies(topic).get(24));

		View favourite = topic.getView().findViewById(R.id.btnRight);
		app.click(favourite);
		app.toast("已取消收藏");
		// getCreatedFromResId is the resource Robolectric records the background as coming from:
		// btn_addfavourite1 after removing the favourite, btn_removefavourite1 after adding it
		// back.
		assertEquals(R.drawable.btn_addfavourite1, shadowOf(favourite.getBackground()).getCreatedFromResId());
		// The server count goes from 2 to 1 and back to 2, so the toggle must reach the server,
		// not only the button.
		assertEquals(1, keptTopics(app));
		app.click(favourite);
		app.toast("收藏成功");
		assertEquals(R.drawable.btn_removefavourite1, shadowOf(favourite.getBackground()).getCreatedFromResId());
		assertEquals(2, keptTopics(app));
	}

	/** What the device's gallery and crop screen give back: a picked JPEG, then the cropped one where the app asked. */
	static void pickAndCrop(App app, Fragment publish) throws Exception {
		app.click(publish, R.id.tvAddImage);
		// Choosing the gallery makes the app start an ACTION_PICK activity. The test answers that
		// activity itself below.
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePhotoByGallery));
		Intent pick = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = File.createTempFile("picked", ".jpg");
		// Writes an 80 by 100 RGB JPEG, all black since a new BufferedImage starts with zero
		// pixels, so the app gets a real image file to crop.
		ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		// Hands the picked file's URI back as the picker's result. The crop intent is read only
		// after app.step().
		shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		app.step();
		Intent crop = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The app names the crop output file in EXTRA_OUTPUT. The test creates any missing
		// directories, writes the cropped JPEG there itself, and then reports success with an
		// empty intent.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		shadowOf(app.activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		app.step();
	}

	/** From the home's business leads to the directory's topics tab: its list. */
	static ListView groupTopics(App app, Fragment home) {
		// The last child of llShangji is the more-leads link, clicked once its text has appeared.
		// Then the request tab of businessFragment is opened.
		ViewGroup leads = (ViewGroup) home.getView().findViewById(R.id.llShangji);
		app.waitUntil("leads", () -> App.texts(leads).contains("查看更多商机 >"));
		app.click(leads.getChildAt(leads.getChildCount() - 1));
		app.click(app.visible("businessFragment"), R.id.btnRequest);
		ListView topics = (ListView) app.visible("requestFragment").getView().findViewById(R.id.lvProject);
		// Five topics before publishing. The publish test expects six afterwards, and the visitor
		// test still five on the server.
		app.waitUntil("topics", () -> rows(topics).size() == 5);
		return topics;
	}

	/** Opens the first topic and its 发帖 button: a new topic in the same group. */
	static Fragment publishInGroupOf(App app, ListView topics) {
		topics.performItemClick(null, 0, 0);
		View publishButton = app.visible("topicDetail").getView().findViewById(R.id.btnRight2);
		// The publish button is only clicked once it has become visible on the topic screen.
		app.waitUntil("publish button", () -> publishButton.getVisibility() == View.VISIBLE);
		app.click(publishButton);
		Fragment publish = app.visible("addTopicFragment");
		assertTrue(App.texts(publish.getView()).contains("发布话题"));
		return publish;
	}

	/**
	 * Asserts nothing itself; each caller checks the toast that follows the submit.
	 */
	static void write(App app, Fragment publish, String subject, String message) {
		App.type(publish.getView().findViewById(R.id.etUseFeedbackTitle), subject);
		App.type(publish.getView().findViewById(R.id.etUseFeedbackContent), message);
		app.click(publish, R.id.btnUseFeedbackSubmit);
	}

	@Test
	public void publishesATopicWithPhotosInTheTopicsGroup() throws Exception {
		App app = App.start();
		ListView topics = groupTopics(app, app.login("company_staff", "123456", "customerCompanyMainFragment"));
		Fragment publish = publishInGroupOf(app, topics);
		// Submitting with subject and message both empty must only raise a toast.
		app.click(publish, R.id.btnUseFeedbackSubmit);
		app.toast("标题和内容不能为空");

		ViewGroup photos = (ViewGroup) publish.getView().findViewById(R.id.llPhotoList);
		// Each pickAndCrop round adds one photo, so after round i, llPhotoList holds i children.
		for (int i = 1; i <= 3; i++) {
			pickAndCrop(app, publish);
			assertEquals(i, photos.getChildCount());
		}
		// a long press offers to take a photo out again; closed with the back key, it keeps the photo
		View first = photos.getChildAt(0);
		first.performLongClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		app.step();
		photos.getChildAt(1).performLongClick();
		// Confirming on the second photo removes it, three photos becoming two. The first child
		// must still be the very same View.
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
		assertEquals(2, photos.getChildCount());
		assertSame(first, photos.getChildAt(0));

		write(app, publish, "供应：二手办公桌椅", "九成新办公桌椅十套，自提优先。");
		app.toast("发布成功");
		// After publishing, the new topic's detail is shown; going back returns to
		// businessFragment.
		app.click(app.visible("topicDetail"), R.id.btnBack);
		app.visible("businessFragment");
		// The new topic must be listed first, making six rows.
		app.waitUntil("the new topic listed", () -> rows(topics).size() == 6);
		assertEquals("供应：二手办公桌椅", titles(topics).get(0));
		topics.performItemClick(null, 0, 0);
		Fragment mine = app.visible("topicDetail");
		ViewGroup images = (ViewGroup) mine.getView().findViewById(R.id.llImage);
		// The two photos kept after the removal come back as two children of llImage.
		app.waitUntil("its photos", () -> images.getChildCount() == 2);
		assertTrue(App.texts(mine.getView()).contains("       九成新办公桌椅十套，自提优先。"));
	}

	@Test
	public void aVisitorMayNotPublish() throws Exception {
		App app = App.start();
		try {
			app.click(app.activity.findViewById(R.id.btnUnLoginUser));
			app.click(app.visible("visitorFragment"), R.id.btnFindCompany);
			ListView topics = groupTopics(app, app.visible("customerCompanyMainFragment"));
			write(app, publishInGroupOf(app, topics), "演示：试发一条", "体验用户的话题");
			app.toast("体验用户不允许此操作");
			// Asks the server for the topics of groupid 2, which must still total five, so the
			// refused topic was not stored.
			assertEquals(5, new JSONObject(app.api(URLDefinder.URL_TOPIC_LIST, "groupid", "2")).getJSONObject("data").getInt("total"));
		} finally {
			// Runs even if an assertion fails, so no visitor mode is left behind for the tests
			// that follow.
			SharedPreferenceUtils.setTiyan(false);
		}
	}
}
