/*
 * Walks real-name authentication from the account screen through the chooser to the ID-card and
 * city-card screens against the test server. For ID cards, the test plays the camera and the
 * gallery, feeds each picture through the crop screen and submits. It then logs in again to read
 * what the server stored. For city cards, each card number on the server gives a different answer,
 * and the bind screen is driven both from the flow and directly with extras.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AccountSettingActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Real-name authentication from the account screen through the chooser, the ID-card and city-card screens.
 */
public class RealNameAuthenticationTest extends AuthTestCase {
	/**
	 * A well-formed ID number. It differs only in the last digit from the number the form rejects
	 * as badly formatted.
	 */
	private static final String OWN_ID = "320582199001011236";

	@Test
	public void idCardAuthenticationSubmitsNameNumberAndBothCroppedPhotos() throws Exception {
		login();
		AccountSettingActivity account = start(AccountSettingActivity.class);
		click(account, R.id.btn_goto_authentication);
		RealNameAuthenticationActivity chooser = nextStarted(account, RealNameAuthenticationActivity.class);
		click(chooser, R.id.btn_goto_id_card_authentication);
		IdCardAuthenticationActivity id = nextStarted(chooser, IdCardAuthenticationActivity.class);
		assertEquals("zhangsan", text(id, R.id.et_id_auth_login_name));
		type(id, R.id.et_id_auth_user_name, "张三");
		type(id, R.id.et_id_auth_id_card_no, OWN_ID);
		frontFromCamera(id);
		backFromGallery(id);
		// Both add-picture buttons are hidden once their slots hold a cropped photo.
		assertEquals(View.GONE, id.findViewById(R.id.btn_add_pic_1).getVisibility());
		assertEquals(View.GONE, id.findViewById(R.id.btn_add_pic_2).getVisibility());
		((CheckBox) id.findViewById(R.id.cb_is_agree_protocol)).setChecked(true);
		click(id, R.id.btn_id_card_auth_sumbit);

		assertEquals("恭喜您,已经成功提交实名认证信息", awaitAlert());
		lastAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent home = shadowOf(id).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home screen is started with FLAG_ACTIVITY_CLEAR_TOP. peekNextStartedActivity leaves
		// that start in the queue.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(id.isFinishing());

		// Logging in again reloads the user from the server, which now returns the submitted ID
		// number and a new level.
		login();
		assertEquals(OWN_ID, UserSession.getInstance().getUserAuth().getIdcardcode());
		assertEquals("0201", UserSession.getInstance().getUserBasic().getLevel());
	}

	@Test
	public void idCardFormChecksRunInOrderAndSendNothing() throws Exception {
		login();
		IdCardAuthenticationActivity id = start(IdCardAuthenticationActivity.class);
		// Each submit shows one toast for the first check that fails. The checks run in this
		// order: agreement, name present, ID present, name format, ID format, front photo, back
		// photo.
		assertSubmitShows(id, "温馨提示：您还没有同意实名认证协议！");
		((CheckBox) id.findViewById(R.id.cb_is_agree_protocol)).setChecked(true);
		assertSubmitShows(id, "请输入姓名！");
		// "Tom" is not empty, so it passes the presence check and fails only later, on the
		// two-to-four Chinese characters rule.
		type(id, R.id.et_id_auth_user_name, "Tom");
		assertSubmitShows(id, "请输入身份证！");
		type(id, R.id.et_id_auth_id_card_no, "320582199001011234");
		assertSubmitShows(id, "姓名输入不正确，请输入2-4个中文字！");
		type(id, R.id.et_id_auth_user_name, "张三");
		assertSubmitShows(id, "身份证格式不正确！");
		type(id, R.id.et_id_auth_id_card_no, OWN_ID);
		assertSubmitShows(id, "请上传身份证正面照片！");
		frontFromCamera(id);
		assertSubmitShows(id, "请上传身份证反面照片！");
		// a picture whose provider gives no file path leaves the slot empty and says so
		click(id, R.id.llayout_add_pic_2);
		clickInPopup(R.id.select_from_photo);
		// A content Uri from a provider with no file path. The screen shows a toast and leaves the
		// slot empty.
		shadowOf(id).receiveResult(shadowOf(id).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.cloud/photo/1")));
		assertEquals("从相册获取照片失败!", toast());
		assertSubmitShows(id, "请上传身份证反面照片！");
		// None of these failures sent the authentication request.
		assertFalse(server.log().contains("/ID_CARD_AUTH"));

		click(id, R.id.btn_goto_realname_auth_protocol);
		assertEquals("1", nextStarted(id, RealNameAuthProtocolContentActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void freeOwnCityCardIsBoundWithTheCodeSentToItsMobile() {
		login();
		RealNameAuthenticationActivity chooser = start(RealNameAuthenticationActivity.class);
		click(chooser, R.id.btn_goto_city_card_authentication);
		CityCardAuthenticationActivity city = nextStarted(chooser, CityCardAuthenticationActivity.class);
		// Card 3205820000000001 is free and on zhangsan's record, so the next step opens binding
		// prefilled with the card, holder name and mobile.
		next(city, "3205820000000001");
		CityCardBindActivity bind = nextStarted(city, CityCardBindActivity.class);
		assertEquals("3205820000000001", text(bind, R.id.et_city_card_bind_card_no));
		assertEquals("张三", text(bind, R.id.et_city_card_bind_username));
		assertEquals("13800138000", text(bind, R.id.et_city_card_bind_phone_no));
		click(bind, R.id.btn_bind_city_card_send_verify_code);
		type(bind, R.id.et_city_card_verify_code, smsCode("13800138000"));
		((CheckBox) bind.findViewById(R.id.cb_is_agree_protocol)).setChecked(true);
		click(bind, R.id.btn_bind_city_card_submit);

		assertEquals("恭喜您,已经成功绑定市民卡!", awaitAlert());
		lastAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(bind).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(bind.isFinishing());
		// The same card entered again now reports as taken, proving the bind was stored.
		next(city, "3205820000000001");
		assertEquals("市民卡已被占用", awaitAlert());
	}

	@Test
	public void cityCardAnswersTellTakenWrongNoMobileAndSomeoneElses() {
		login();
		CityCardAuthenticationActivity city = start(CityCardAuthenticationActivity.class);
		click(city, R.id.btn_goto_city_card_next_step);
		assertEquals("请输入卡面号！", toast());
		// The server answers differently per card: ...0002 is taken, ...9999999999 is unknown,
		// ...0003 has no mobile on file, and ...0005 has no ID number.
		next(city, "3205820000000002");
		assertEquals("市民卡已被占用", awaitAlert());
		next(city, "3205829999999999");
		// These answers come as toasts after the server replies, hence awaitToast rather than an
		// immediate toast() read.
		awaitToast("您输入的市民卡卡面号错误");
		next(city, "3205820000000003");
		awaitToast("您在办理市民卡时未留存手机号码，请到市民卡大厅补充手机号码");
		// a card with no ID number on file goes on to binding all the same
		next(city, "3205820000000005");
		assertEquals("钱七", text(nextStarted(city, CityCardBindActivity.class), R.id.et_city_card_bind_username));

		// lisi's card is bound: his ID number is on record, and another holder's card is refused.
		login("lisi", "654321");
		city = start(CityCardAuthenticationActivity.class);
		next(city, "3205820000000004");
		awaitToast("请使用本人的市民卡号进行绑定");
		// A refused card starts no bind screen.
		assertNull(shadowOf(city).getNextStartedActivity());
	}

	@Test
	public void bindWarnsOfAnotherMobileButSendsAndNeedsCodeAgreementAndTheRightCode() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityCardBindActivity.class);
		intent.putExtra("cardnum", "3205820000000004");
		intent.putExtra("name", "赵六");
		intent.putExtra("mobile", "13700137000");
		intent.putExtra("idcardcode", "320582199203084564");
		CityCardBindActivity bind = start(CityCardBindActivity.class, intent);
		click(bind, R.id.btn_bind_city_card_send_verify_code);
		// The warning about a different mobile appears, but the code is still sent to the card's
		// mobile.
		assertTrue(awaitAlert().startsWith("您在市民卡公司预留的手机号码和您当前的手机号不一样"));
		String code = smsCode("13700137000");
		awaitToast("验证码已发送");

		click(bind, R.id.btn_bind_city_card_submit);
		assertEquals("请输入验证码！", toast());
		// Picks a code that always differs from the one sent: "000001" if the real code is
		// "000000", otherwise "000000".
		type(bind, R.id.et_city_card_verify_code, code.equals("000000") ? "000001" : "000000");
		click(bind, R.id.btn_bind_city_card_submit);
		assertEquals("温馨提示：您还没有同意市民服务用户协议！", toast());
		((CheckBox) bind.findViewById(R.id.cb_is_agree_protocol)).setChecked(true);
		click(bind, R.id.btn_bind_city_card_submit);
		// With a code entered and the agreement ticked, the server's check refuses the wrong code.
		assertEquals("验证码错误", awaitAlert());

		click(bind, R.id.btn_bind_city_card_service_protocol);
		assertEquals("2", nextStarted(bind, RealNameAuthProtocolContentActivity.class).getIntent().getStringExtra("type"));
	}

	private void assertSubmitShows(IdCardAuthenticationActivity id, String message) {
		click(id, R.id.btn_id_card_auth_sumbit);
		assertEquals(message, toast());
	}

	private void next(CityCardAuthenticationActivity city, String cardNo) {
		type(city, R.id.et_city_auth_card_no, cardNo);
		click(city, R.id.btn_goto_city_card_next_step);
	}

	private void awaitToast(String message) {
		waitFor(() -> message.equals(toast()));
	}

	/** Slot 1 through the popup's camera: the test is the camera, writing where the screen asked. */
	private void frontFromCamera(IdCardAuthenticationActivity id) throws Exception {
		click(id, R.id.btn_add_pic_1);
		clickInPopup(R.id.taking_pictures);
		ShadowActivity.IntentForResult camera = shadowOf(id).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen names the output file through EXTRA_OUTPUT. The result carries no data intent
		// because the picture is already at that path.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), 400, 300, 40, 49, 360, 251);
		shadowOf(id).receiveResult(camera.intent, Activity.RESULT_OK, null);
		cropCentred(id);
	}

	/** Slot 2 through the popup's gallery: the test is the picker and the media store behind it. */
	private void backFromGallery(IdCardAuthenticationActivity id) throws Exception {
		Uri picked = galleryPicture(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.jpg"), 400, 300, 40, 49, 360, 251).getPath());
		click(id, R.id.llayout_add_pic_2);
		clickInPopup(R.id.select_from_photo);
		ShadowActivity.IntentForResult picker = shadowOf(id).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		shadowOf(id).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		cropCentred(id);
	}

	private void clickInPopup(int id) {
		// The popup is found through the application's shadow, not the activity's. idle() lets the
		// chosen action start its intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}
}
