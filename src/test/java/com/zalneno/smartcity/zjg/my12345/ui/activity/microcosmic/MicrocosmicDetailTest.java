/*
 * Opens posts from the citizen help list by title and checks the detail screen. It covers the
 * poster, address and state, the dispatch and reply lists, the photo strip and its zoom dialog, an
 * anonymous poster, and a user who is not logged in. Each open starts a fresh list screen and
 * clicks the item with that title, so the titles must exist in the seed.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.core.ImageZoomDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MicrocosmicDetailTest extends MicroTestCase {
	private MicrocosmicDetailActivity open(String title) {
		MicrocosmicListActivity screen = listScreen();
		ListView all = list(screen, R.id.all_microcosmic_list);
		clickRow(all, indexOf(all, title));
		return nextStarted(screen, MicrocosmicDetailActivity.class);
	}

	@Test
	public void aPostOpensWithItsPhotosDispatchNotesAndReplies() {
		MicrocosmicDetailActivity detail = open("公交站台积水严重");
		ListView dispatches = list(detail, R.id.dispatchListView);
		ListView replies = list(detail, R.id.applyListView);
		// Both lists fill from a later server reply, so the wait covers both before any row is
		// read.
		waitFor(() -> dispatches.getCount() == 1 && replies.getCount() == 2);
		assertEquals("zhangsan", text(detail, R.id.user_name));
		assertEquals("暨阳路公交站", text(detail, R.id.address));
		frame();
		View dispatch = dispatches.getChildAt(0);
		assertEquals("转办意见：", text(dispatch, R.id.comment_type));
		assertEquals("请市政设施管理处处理。", text(dispatch, R.id.comment_content));
		assertEquals("市政设施管理处", text(dispatch, R.id.comment_source));
		View reply = replies.getChildAt(0);
		assertEquals("回复意见：", text(reply, R.id.comment_type));
		assertEquals("已安排人员疏通排水管道。", text(reply, R.id.comment_content));
		assertEquals("2024-05-09 10:00", text(reply, R.id.comment_date));
		assertEquals("市政设施管理处", text(reply, R.id.comment_source));
		// a reply without content is not shown, and its row shows again when reused for another reply
		View hidden = replies.getAdapter().getView(1, null, replies);
		assertEquals(View.GONE, hidden.getVisibility());
		assertEquals(View.VISIBLE, replies.getAdapter().getView(0, hidden, replies).getVisibility());

		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.photo_layout);
		// Clicking the third of the four photos opens the zoom dialog with the gallery on that
		// same index, 2.
		assertEquals(4, photos.getChildCount());
		photos.getChildAt(2).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageZoomDialog);
		assertEquals(2, ((Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.viewer)).getSelectedItemPosition());
	}

	@Test
	public void aServiceCentreReplyNamesTheCentreAndAnAnonymousPosterStaysHidden() {
		MicrocosmicDetailActivity detail = open("建议增加共享单车停放点");
		ListView replies = list(detail, R.id.applyListView);
		waitFor(() -> replies.getCount() == 1);
		frame();
		// The centre's name fills the source slot of the reply row.
		assertEquals("12345便民服务中心", text(replies.getChildAt(0), R.id.comment_source));
		assertEquals("已办结", text(detail, R.id.state));

		detail = open("噪音扰民");
		// The anonymous poster's phone is shown with its middle four digits starred, next to the
		// anonymous head picture.
		assertEquals("139****5678", text(detail, R.id.user_name));
		assertTrue(shows((android.widget.ImageView) detail.findViewById(R.id.imgHead), R.drawable.anonymous));
		// No login happened in this test, so the concern button answers with the not-logged-in
		// toast.
		detail.findViewById(R.id.concern_button).performClick();
		assertEquals("您尚未登录，请先登录", toast());
	}
}
