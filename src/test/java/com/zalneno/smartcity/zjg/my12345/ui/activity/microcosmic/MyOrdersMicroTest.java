/*
 * Tests My Orders opened with ORDER_TYPE 3, the tab of the logged-in user's own help posts. It
 * checks that zhangsan's two posts are listed, and that tapping a row hands the whole Microcosmic
 * to the detail screen as a serializable extra. It also covers a newly registered user who has no
 * posts at all.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Microcosmic;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.RegisterActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My Orders' tab of the user's own help posts. */
public class MyOrdersMicroTest extends MicroTestCase {

	private MyOrdersActivity myPosts() {
		// ORDER_TYPE 3 is the same value the list screen's my_orders button passes.
		return start(MyOrdersActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("ORDER_TYPE", 3));
	}

	@Test
	public void theUsersPostsShowAndATapOpensThePost() {
		login();
		MyOrdersActivity orders = myPosts();
		ListView list = list(orders, R.id.my_micro_list);
		waitFor(() -> rows(list) == 2);
		assertEquals("我发表的求助", text(orders, R.id.my_orders_type_text));
		assertEquals(asList("邻里互助：求借梯子", "公交站台积水严重"), asList(text(row(list, 0), R.id.title), text(row(list, 1), R.id.title)));

		clickRow(list, 0);
		MicrocosmicDetailActivity detail = nextStarted(orders, MicrocosmicDetailActivity.class);
		// The detail screen receives the whole post under the name Contants.MO.microcosmic.
		assertEquals("邻里互助：求借梯子", ((Microcosmic) detail.getIntent().getSerializableExtra(Contants.MO.microcosmic.name())).getTitle());
	}

	@Test
	public void aUserWithNoPostsIsTold() {
		// A fresh account is registered with the SMS code read back from the test server, so it is
		// certain to have no posts.
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.phone_num_input, "13712345678");
		click(register, R.id.regist_code_button);
		type(register, R.id.identifying_code_input, smsCode("13712345678"));
		type(register, R.id.password_input, "abc123");
		type(register, R.id.password_confirm_input, "abc123");
		((CheckBox) register.findViewById(R.id.agreement_checkbox)).setChecked(true);
		click(register, R.id.regisger_user_button);
		awaitAlert();
		login("13712345678", "abc123");

		MyOrdersActivity orders = myPosts();
		// An empty result toasts a message and leaves the list with zero rows.
		waitFor(() -> "您还没有发布求助。".equals(toast()));
		assertEquals(0, rows(list(orders, R.id.my_micro_list)));
	}
}
