/*
 * Tests the help-post release screen: the prefilled location and contact, pictures taken or picked
 * into the static Bimp lists, the public and anonymous toggles, and the server receiving uploads
 * before the release. It also covers a retry after the session ends mid-upload, deleting in the
 * picture preview, pictures that cannot be read, and the order of input checks. openRelease builds
 * the release activity from the intent the list really started. Its controller lets the tests
 * replay pause, stop and resume around picker results.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.microcosmic.addpics.Bimp;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AccountSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicrocosmicReleaseTest extends MicroTestCase {
	/** The release screen as the list opens it, with its controller to take it through the pickers. */
	private ActivityController<MicrocosmicReleaseActivity> openRelease(MicrocosmicListActivity screen) {
		click(screen, R.id.release_microcosmic_button);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MicrocosmicReleaseActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MicrocosmicReleaseActivity.class, intent).setup();
	}

	@Test
	public void releaseWithLocationAndTwoPicturesShowsInMyPosts() throws Exception {
		// deviceAt fixes the place that the release screen joins into the address text awaited
		// below.
		deviceAt(31.87, 120.55, "杨舍镇", "人民中路", "100号");
		login();
		MicrocosmicListActivity screen = listScreen();
		ActivityController<MicrocosmicReleaseActivity> controller = openRelease(screen);
		MicrocosmicReleaseActivity release = controller.get();
		waitFor(() -> text(release, R.id.mo_location_input).equals("杨舍镇人民中路100号"));
		// The contact field comes prefilled with the logged-in user's mobile.
		assertEquals("13800138000", text(release, R.id.et_input_contacts));

		takePicture(controller);
		pickPicture(controller);
		type(release, R.id.mo_title_input, "楼道灯坏了");
		type(release, R.id.mo_content_input, "三楼楼道灯不亮。");
		// Each toggle flips a flag shown as text: public becomes 不公开, and named becomes 匿名.
		click(release, R.id.isPublicButton);
		assertEquals("不公开", text(release, R.id.microcosmic_ispublic));
		click(release, R.id.isAnonymousButton);
		assertEquals("匿名", text(release, R.id.microcosmic_is_anonymose));
		click(release, R.id.release_button);
		assertEquals("您的求助已发布，请等待审核！", awaitAlert());
		// both pictures go up before the one release that names them
		Matcher m = Pattern.compile("/(MO_UPLOAD_PIC|MO_RELEASE) 000000").matcher(server.log());
		// Only request names that match the pattern are kept, in log order, so one string compare
		// checks the whole sequence: two uploads, then one release.
		StringBuilder order = new StringBuilder();
		while (m.find()) {
			order.append(m.group(1)).append(' ');
		}
		assertEquals("MO_UPLOAD_PIC MO_UPLOAD_PIC MO_RELEASE ", order.toString());
		// Bimp.bmp is static and is emptied after a successful release, so the next release screen
		// starts with no pictures.
		assertTrue(Bimp.bmp.isEmpty());

		// Confirming the alert ends the release screen; on return the list refreshes and toasts
		// that there is nothing new, yet the post does appear under my posts.
		lastAlert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
		returnResult(screen, release);
		waitFor(() -> "没有新更新".equals(toast()));
		click(screen, R.id.my_mo_button);
		ListView mine = list(screen, R.id.my_microcosmic_list);
		waitFor(() -> rows(mine) == 3);
		View row = row(mine, 0);
		assertEquals("楼道灯坏了", text(row, R.id.title));
		assertEquals("杨舍镇人民中路100号", text(row, R.id.address));
		// Two uploaded pictures give two thumbnails.
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.photo_layout1)).getChildCount());
		// the poster sees the own anonymous post with the own avatar
		assertFalse(shows((ImageView) row.findViewById(R.id.imgHead), R.drawable.anonymous));
	}

	@Test
	public void releasePressedAgainAfterAFailedUploadNamesOnlyThePicturesOnce() throws Exception {
		login();
		MicrocosmicListActivity screen = listScreen();
		ActivityController<MicrocosmicReleaseActivity> controller = openRelease(screen);
		MicrocosmicReleaseActivity release = controller.get();
		takePicture(controller);
		pickPicture(controller);
		type(release, R.id.mo_title_input, "井盖缺失");
		type(release, R.id.mo_content_input, "小区门口井盖缺失。");
		// the first picture goes up, then the session ends before the second
		List<Runnable> uploads = new ArrayList<>();
		// The paused executor is swapped for one that only queues tasks. The test can then run the
		// first upload, end the session, and run the second. The real executor is restored right
		// after the click, so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(uploads::add);
		click(release, R.id.release_button);
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		uploads.get(0).run();
		// Logout goes through account settings and its confirm alert. Waiting for the server's
		// LOGOUT entry makes sure the session is gone before the second upload runs.
		AccountSettingActivity account = start(AccountSettingActivity.class);
		click(account, R.id.exit_login_button);
		awaitAlert();
		lastAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.log().contains("/LOGOUT 000000"));
		// The second upload then fails, and the release reports the expired session in an alert.
		uploads.get(1).run();
		assertEquals("求助发布失败：登录已失效，请重新登录", awaitAlert());

		login();
		// The retry on the same screen must end with two photos, not three, so the picture that
		// was already uploaded is not named twice.
		click(release, R.id.release_button);
		assertEquals("您的求助已发布，请等待审核！", awaitAlert());
		lastAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
		returnResult(screen, release);
		click(screen, R.id.my_mo_button);
		ListView mine = list(screen, R.id.my_microcosmic_list);
		waitFor(() -> rows(mine) == 3);
		assertEquals(2, ((ViewGroup) row(mine, 0).findViewById(R.id.photo_layout1)).getChildCount());
	}

	@Test
	public void aChosenPictureOpensInThePreviewWhereDeleteLeavesOne() throws Exception {
		login();
		ActivityController<MicrocosmicReleaseActivity> controller = openRelease(listScreen());
		MicrocosmicReleaseActivity release = controller.get();
		takePicture(controller);
		pickPicture(controller);
		// The grid count is one more than the number of pictures: two pictures give 3, and one
		// gives 2.
		assertEquals(3, gridCount(release));

		GridView grid = (GridView) release.findViewById(R.id.add_picture_gridview);
		// Position 1 is the second picture, and the preview gallery opens selected at that same
		// position.
		grid.performItemClick(null, 1, 1);
		MicrocosmicPhotoActivity photo = nextStarted(release, MicrocosmicPhotoActivity.class);
		assertEquals(1, ((android.widget.Gallery) photo.findViewById(R.id.viewpager)).getSelectedItemPosition());
		// Delete drops the picture from both Bimp.bmp and Bimp.drr but keeps the preview open;
		// only exit finishes it.
		click(photo, R.id.photo_bt_del);
		assertEquals(1, Bimp.bmp.size());
		assertEquals(1, Bimp.drr.size());
		assertFalse(photo.isFinishing());
		click(photo, R.id.photo_bt_exit);
		assertTrue(photo.isFinishing());

		// The grid is checked after the full pause, stop, restart and resume cycle of coming back
		// from the preview.
		controller.pause().stop().restart().resume();
		waitFor(() -> gridCount(release) == 2);
		// The picture left is the one added first, whose path contains myimage.
		assertTrue(Bimp.drr.get(0).contains("myimage"));
	}

	@Test
	public void picturesThatCannotBeHadAreLeftOutAndTheNextShows() throws Exception {
		login();
		ActivityController<MicrocosmicReleaseActivity> controller = openRelease(listScreen());
		// the gallery's provider gives no file path, and the camera saves no file
		addPicture(controller.get(), R.id.select_from_photo);
		// A content Uri from which no file path can be had adds nothing to Bimp.drr.
		shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.cloud/photo/1")));
		assertTrue(Bimp.drr.isEmpty());
		// Storage is mounted so the camera intent gets started. Its result arrives while the
		// screen is stopped, with no data and no saved file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addPicture(controller.get(), R.id.taking_pictures);
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		controller.pause().stop().restart();
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		controller.resume();
		// The missing camera file is left out once the screen resumes. A good picture taken
		// afterwards still shows, giving a grid count of 2.
		waitFor(Bimp.drr::isEmpty);
		takePicture(controller);
		assertEquals(2, gridCount(controller.get()));
	}

	@Test
	public void releaseChecksTitleContentAndContactInOrderAndSendsNothing() {
		login();
		// The screen is started directly, not from the list. The checks run in order: title,
		// content, contact, then mobile format, and each toast stops the release.
		MicrocosmicReleaseActivity release = start(MicrocosmicReleaseActivity.class);
		click(release, R.id.release_button);
		assertEquals("请输入标题", toast());
		type(release, R.id.mo_title_input, "标题");
		click(release, R.id.release_button);
		assertEquals("请输入内容", toast());
		type(release, R.id.mo_content_input, "内容");
		// The contact field is prefilled, so it is cleared to reach the empty-contact check.
		type(release, R.id.et_input_contacts, "");
		click(release, R.id.release_button);
		assertEquals("请输入联系方式", toast());
		// Eleven digits alone do not pass the mobile format check.
		type(release, R.id.et_input_contacts, "12345678901");
		click(release, R.id.release_button);
		assertEquals("手机号码格式不正确！", toast());
		// None of these attempts sent an MO_ request to the server.
		assertFalse(server.log().contains("/MO_"));
	}
}
