/*
 * Robolectric tests drive the consultation screen from both sides: the company logs in and opens
 * it through the helper screen, and the agency opens it from its customer list; each waits for the
 * six seeded messages before acting. Sending is checked by reading the list back through messages
 * after each step. Photos go through intents that the tests answer themselves. A gallery pick or a
 * camera capture leads to a crop, and each step is answered by writing a JPEG with writePhoto and
 * handing a result back with receiveResult. The provider is registered under the MediaStore
 * authority before each test. The last steps open the newest photo and check that a synthetic
 * two-finger spread raises the image matrix's horizontal scale.
 */
package com.galsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: consultation between a company and its agency: text, photos from the gallery or the camera (cropped, uploaded), a photo opened and zoomed. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
	/** The messages shown, newest first, as "sender:text" (or "sender:[photo]address"), "*" in front when marked new. */
	private static List<String> messages(ListView list) {
		// Rows are built fresh with a null convertView, so the result does not depend on which
		// rows are on screen or recycled.
		List<String> out = new ArrayList<String>();
		// The adapter's count includes header views, so starting at getHeaderViewsCount reads only
		// message rows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View text = row.findViewById(R.id.tvAskContent), picture = row.findViewById(R.id.ivAskContent);
			// getCreatedFromResId gives the drawable resource the bubble background was inflated
			// from, so the new-message mark is read from which resource was used.
			int background = shadowOf(text.getBackground()).getCreatedFromResId();
			boolean marked = background == R.drawable.bg_speech_left_green || background == R.drawable.bg_speech_right_green;
			// The sender is taken as the first space-separated word of the row's time view text.
			out.add((marked ? "*" : "") + App.texts(row.findViewById(R.id.tvAskTime)).get(0).split(" ")[0] + ":"
					+ (picture.getVisibility() == View.VISIBLE ? "[photo]" + picture.getTag() : App.texts(text).get(0)));
		}
		return out;
	}

	/** What the device's camera or crop screen does: writes a JPEG where the app asked. */
	private static void writePhoto(Uri where) throws Exception {
		// A small RGB image with a filled rectangle, so the written file is a real, decodable
		// JPEG.
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(10, 10, 40, 30);
		File file = new File(where.getPath());
		// The directories of the app's chosen output path may not exist yet; ImageIO.write returns
		// false when no writer handles the format, hence the assertion.
		file.getParentFile().mkdirs();
		assertTrue(ImageIO.write(image, "jpg", file));
	}

	/** The device's media scanner, which the framework asks for a content Uri when a camera is given a file Uri: the file's own. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The returned Bundle carries the file Uri of the path passed as arg under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining provider operations return null or zero, so call is the only one that
		 * yields data.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Pops the next activity the app started and fails unless it has the expected action. The
	 * Intent is returned so its extras can be read and so it can be answered with receiveResult.
	 * If nothing was started, getAction is called on null and the test fails there.
	 */
	private static Intent started(App app, String action) {
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/**
	 * Runs before each test, so every test's app finds this provider under MediaStore.AUTHORITY.
	 */
	@Before
	public void deviceHasAMediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void companySendsTextAndPhotosAndZoomsOne() throws Exception {
		App app = App.start();
		app.click(app.login("company_admin", "123456", "customerCompanyMainFragment"), R.id.ivXiaomishu);
		app.click(app.visible("smallHelperFragment"), R.id.btnAsk);
		View ask = app.visible("askListFragment").getView();
		ListView list = (ListView) ask.findViewById(R.id.lvAsk);
		app.waitUntil("the consultation", () -> messages(list).size() == 6);

		// An empty input must be refused with a toast, and no row is added.
		app.click(ask.findViewById(R.id.ivSend));
		app.toast("信息不能为空");
		App.type(ask.findViewById(R.id.etSend), "请问个税申报截止日期？");
		app.click(ask.findViewById(R.id.ivSend));
		app.waitUntil("text sent", () -> messages(list).size() == 7);
		// The list is newest first: the message just sent is at index 0, and the other side's
		// previous reply is at index 1, marked new.
		assertEquals(List.of("华夏商贸有限公司:请问个税申报截止日期？", "*鑫诚财务代理有限公司:资料齐全的话三个工作日内办好。"),
				messages(list).subList(0, 2));

		// a photo from the gallery, cropped
		app.click(ask.findViewById(R.id.ivPic));
		// The photo source dialog is the latest one shown; its gallery button must start an
		// ACTION_PICK intent.
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePhotoByGallery));
		Intent pick = started(app, Intent.ACTION_PICK);
		File picked = File.createTempFile("picked", ".jpg");
		writePhoto(Uri.fromFile(picked));
		// The pick result carries the temp file's Uri as data, which the crop intent must then
		// pass on.
		shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Lets the app handle the result before the crop intent is looked for.
		app.step();
		Intent crop = started(app, "com.android.camera.action.CROP");
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The crop output is written where the app's EXTRA_OUTPUT points, and the crop result
		// carries an empty Intent. The app must therefore read the cropped photo from its own
		// output location.
		writePhoto((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(app.activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Once uploaded, the eighth row is the photo, and its tag is the uploaded address.
		app.waitUntil("photo sent", () -> messages(list).size() == 8);
		assertTrue(messages(list).get(0).startsWith("华夏商贸有限公司:[photo]http://www.service.example/admin/static/upload/message/"));

		// a photo from the camera, cropped
		app.click(ask.findViewById(R.id.ivPic));
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePhotoByCamera));
		Intent camera = started(app, MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture intent names the output file; the test writes the shot there and answers
		// with null data, as a camera given EXTRA_OUTPUT does.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(shot);
		shadowOf(app.activity).receiveResult(camera, Activity.RESULT_OK, null);
		app.step();
		crop = started(app, "com.android.camera.action.CROP");
		assertEquals(shot, crop.getData());
		writePhoto((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(app.activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		app.waitUntil("second photo sent", () -> messages(list).size() == 9);
		assertTrue(messages(list).get(0).startsWith("华夏商贸有限公司:[photo]http://www.service.example/admin/static/upload/message/"));

		// the newest photo opens and zooms with two fingers
		list.setSelection(0);
		app.step();
		View newest = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ivAskContent);
		app.click(newest);
		ImageView photo = (ImageView) app.visible("photoShowFragment").getView().findViewById(R.id.ivPhoto);
		// The photo screen receives the same address that the tapped row's picture was tagged
		// with.
		assertEquals(newest.getTag(), photo.getTag());
		app.waitUntil("the photo", () -> photo.getDrawable() != null);
		float before = scale(photo);
		pinch(photo);
		app.step();
		// The pinch doubles the finger distance, and the check needs more than a 20% rise in
		// scale.
		assertTrue(scale(photo) > before * 1.2f);
	}

	@Test
	public void agencyAnswersTheCompanyAndACancelledCameraSendsNothing() {
		App app = App.start();
		// The agency reaches the consultation by clicking the customer at position 1 in its
		// customer list.
		CustomerListTest.customers(app, R.id.rlXiaomishu).performItemClick(null, 1, 0);
		app.click(app.visible("smallHelperFragment"), R.id.btnAsk);
		View ask = app.visible("askListFragment").getView();
		ListView list = (ListView) ask.findViewById(R.id.lvAsk);
		app.waitUntil("the company's consultation", () -> messages(list).size() == 6);
		// Seen from the agency, its own reply is at index 0 without a mark, and the company's
		// question below it is marked new.
		assertEquals(List.of("鑫诚财务代理有限公司:资料齐全的话三个工作日内办好。", "*华夏商贸有限公司:新员工的社保什么时候能办好？"),
				messages(list).subList(0, 2));
		// rows given again keep their sender's avatar
		assertEquals("http://www.service.example/admin/static/seed/logo_agent.png", list.getAdapter().getView(1, null, list).findViewById(R.id.ivAsk).getTag());
		assertEquals("http://www.service.example/admin/static/seed/logo_company.png", list.getAdapter().getView(2, null, list).findViewById(R.id.ivAsk).getTag());

		App.type(ask.findViewById(R.id.etSend), "社保下周一办好。");
		app.click(ask.findViewById(R.id.ivSend));
		app.waitUntil("answer sent", () -> messages(list).size() == 7);
		assertEquals("鑫诚财务代理有限公司:社保下周一办好。", messages(list).get(0));

		app.click(ask.findViewById(R.id.ivPic));
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePhotoByCamera));
		// A cancelled capture with no data must start no crop and send nothing, so the count stays
		// at 7.
		shadowOf(app.activity).receiveResult(started(app, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
		app.step();
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertEquals(7, messages(list).size());
	}

	/**
	 * Reads only MSCALE_X from the view's 3x3 image matrix; the vertical scale is not compared.
	 */
	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers 200 px apart on the view spread to 400 px. */
	private static void pinch(View view) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The first finger keeps the default id 0; the second gets id 1.
		fingers[1].id = 1;
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			// Half the finger gap: 100 for i of 0 and 1, then 120, 140, 160, 180 and 200 for i of
			// 2 to 6, and it stays at 200 for i of 7 and 8. The gap therefore grows from 200 px to
			// 400 px.
			float half = 100 + 20 * Math.max(0, Math.min(5, i - 1));
			// Both fingers sit on the vertical centre line, equally above and below the view's
			// middle.
			at[0].x = at[1].x = view.getWidth() / 2f;
			at[0].y = view.getHeight() / 2f - half;
			at[1].y = view.getHeight() / 2f + half;
			// Events are 20 ms apart. The first DOWN and the last UP carry one pointer, and every
			// event between them carries two.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 || i == 8 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
