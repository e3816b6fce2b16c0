/*
 * Tests the help-post list screen through its four parts: paging, pull-down refresh after a
 * release, how rows show posters and pictures, following posts across the all and followed tabs,
 * and the my-posts tab that needs a login. Each test drives real views through helpers inherited
 * from MicroTestCase. Loading is asynchronous, so the tests poll the row count, an item flag or a
 * toast with waitFor instead of asserting at once. The tests depend on the seed: eleven posts in
 * all, ten per page, and two of them zhangsan's own.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.LoginActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

import org.junit.Test;

public class MicrocosmicListTest extends MicroTestCase {
	@Test
	public void allPostsPageOnAndPullingDownShowsNewPosts() {
		login();
		MicrocosmicListActivity screen = listScreen();
		ListView all = list(screen, R.id.all_microcosmic_list);
		// The first page holds ten rows, so the eleventh seed post comes only with the next page.
		assertEquals(10, rows(all));
		assertEquals("公园健身器材损坏", item(all, 0).getTitle());

		// loadMore fetches the next page asynchronously, so the test polls until the row count
		// reaches 11.
		loadMore(all);
		waitFor(() -> rows(all) == 11);
		assertEquals("小区路灯不亮", item(all, 10).getTitle());
		// A loadMore past the last page only toasts that there are no more posts, and the count
		// stays at 11.
		loadMore(all);
		waitFor(() -> "没有更多求助了".equals(toast()));
		assertEquals(11, rows(all));

		// The post is released from a separately started release screen, so the list learns of it
		// only when it is pulled down.
		MicrocosmicReleaseActivity release = start(MicrocosmicReleaseActivity.class);
		type(release, R.id.mo_title_input, "井盖缺失");
		type(release, R.id.mo_content_input, "长安路路口的井盖不见了。");
		click(release, R.id.release_button);
		assertEquals("您的求助已发布，请等待审核！", awaitAlert());

		// Pull-down prepends the new post at row 0 and toasts how many posts are new; the post
		// still awaits review, which its state text shows.
		pullDown(all);
		waitFor(() -> rows(all) == 12);
		assertEquals("有1条更新", toast());
		assertEquals("井盖缺失", item(all, 0).getTitle());
		assertEquals("待审核", text(row(all, 0), R.id.state));
	}

	@Test
	public void rowsMaskMobilesAndHideWhoPostedAnonymously() {
		MicrocosmicListActivity screen = listScreen();
		ListView all = list(screen, R.id.all_microcosmic_list);
		// A mobile-number user name shows its first three and last four digits with four asterisks
		// between, while a plain name such as lisi is shown unchanged.
		assertEquals("188****5678", text(row(all, indexOf(all, "求助：宠物猫走失")), R.id.user_name));
		assertEquals("lisi", text(row(all, indexOf(all, "寻找走失的老人")), R.id.user_name));
		assertEquals("已转办", text(row(all, indexOf(all, "寻找走失的老人")), R.id.state));
		// An anonymous post swaps the avatar for the anonymous drawable, yet this viewer, who is
		// not logged in, still reads the name sunqi.
		View anonymous = row(all, indexOf(all, "学校门口交通拥堵"));
		assertTrue(shows((ImageView) anonymous.findViewById(R.id.imgHead), R.drawable.anonymous));
		assertEquals("sunqi", text(anonymous, R.id.user_name));
		assertFalse(shows((ImageView) row(all, indexOf(all, "公园健身器材损坏")).findViewById(R.id.imgHead), R.drawable.anonymous));
		// photo_layout1 holds one child per attached picture, and this post has three.
		assertEquals(3, ((android.view.ViewGroup) row(all, indexOf(all, "求助：宠物猫走失")).findViewById(R.id.photo_layout1)).getChildCount());

		// This test never calls login(), so following is refused with a toast and sends nothing.
		row(all, 0).findViewById(R.id.concern_button).performClick();
		assertEquals("您尚未登录，请先登录", toast());
	}

	@Test
	public void followedPostsShowInTheirTabUntilUnfollowed() {
		login();
		MicrocosmicListActivity screen = listScreen();
		ListView all = list(screen, R.id.all_microcosmic_list);
		ListView followed = list(screen, R.id.concerned_microcosmic_list);
		int park = indexOf(all, "公园健身器材损坏");
		Button concern = (Button) row(all, park).findViewById(R.id.concern_button);
		// The park post starts unfollowed, as the unpressed background shows; the follow goes to
		// the server, hence the wait on isConcerned.
		assertTrue(shows(concern.getBackground(), R.drawable.praise_button_unpressed));
		concern.performClick();
		waitFor(() -> item(all, park).isConcerned());
		assertTrue(shows(concern.getBackground(), R.drawable.praise_button_pressed));
		// The seed already has zhangsan following the lost-elder post.
		assertTrue(item(all, indexOf(all, "寻找走失的老人")).isConcerned());
		// zhangsan's own post cannot be followed
		assertEquals(View.GONE, row(all, indexOf(all, "公交站台积水严重")).findViewById(R.id.concern_button).getVisibility());

		// The followed tab loads three posts, with the park post just followed at row 0.
		click(screen, R.id.concerned_mo_button);
		waitFor(() -> rows(followed) == 3);
		assertEquals("公园健身器材损坏", item(followed, 0).getTitle());
		// Unfollowing from the followed tab removes the row there.
		row(followed, 0).findViewById(R.id.concern_button).performClick();
		waitFor(() -> rows(followed) == 2);
		assertEquals("河道漂浮物多", item(followed, 0).getTitle());

		click(screen, R.id.all_mo_button);
		// The all tab must pick up the unfollow made on the other tab, hence the wait on the park
		// item's flag together with the count.
		waitFor(() -> rows(all) == 10 && !item(all, indexOf(all, "公园健身器材损坏")).isConcerned());
		int lost = indexOf(all, "寻找走失的老人");
		Button unfollow = (Button) row(all, lost).findViewById(R.id.concern_button);
		// Unfollowing from the all tab only clears the flag and the button background; the row
		// stays, so the count is still 10.
		unfollow.performClick();
		waitFor(() -> !item(all, lost).isConcerned());
		assertTrue(shows(unfollow.getBackground(), R.drawable.praise_button_unpressed));
		assertEquals(10, rows(all));
	}

	@Test
	public void myPostsNeedLoginAndLoggingInRefreshesTheList() {
		MicrocosmicListActivity screen = listScreen();
		// Without a session the my-posts tab shows the prompt in place of its list.
		click(screen, R.id.my_mo_button);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.prompt).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.my_microcosmic_list).getVisibility());

		// The prompt opens LoginActivity. Logging in there must refresh this screen's my-posts
		// list without the screen being reopened, hence the combined wait.
		click(screen, R.id.prompt);
		LoginActivity login = nextStarted(screen, LoginActivity.class);
		type(login, R.id.user_name_text, "zhangsan");
		type(login, R.id.password_text, "123456");
		click(login, R.id.login_button);
		waitFor(() -> UserSession.getInstance().isLogin() && rows(list(screen, R.id.my_microcosmic_list)) == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.prompt).getVisibility());
		ListView mine = list(screen, R.id.my_microcosmic_list);
		assertEquals("邻里互助：求借梯子", item(mine, 0).getTitle());

		click(screen, R.id.my_orders);
		// my_orders opens MyOrdersActivity with ORDER_TYPE 3, the help-post tab, and the detail
		// screen's button passes the same value.
		assertEquals(3, nextStarted(screen, MyOrdersActivity.class).getIntent().getIntExtra("ORDER_TYPE", 0));
		// Row 1 of my posts is the zhangsan post that the follow test found could not be followed.
		clickRow(mine, 1);
		MicrocosmicDetailActivity detail = nextStarted(screen, MicrocosmicDetailActivity.class);
		assertEquals("公交站台积水严重", text(detail, R.id.title));
		click(detail, R.id.my_orders);
		assertEquals(3, nextStarted(detail, MyOrdersActivity.class).getIntent().getIntExtra("ORDER_TYPE", 0));
	}
}
