/*
 * Tests My Orders' appointment tab. A reservation is booked through the new flow, then listed with
 * either the doctor's photo or the default one, opened in view mode, and cancelled. The refusal
 * and expired-session cases of cancelling are covered too. bookedAndListed books through
 * confirmScreen and reaches My Orders by the result screen's button. listed opens a second My
 * Orders directly, which goes stale once the first one cancels the booking.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My Orders' appointment tab. */
public class MyOrdersApptTest extends ApptTestCase {

	/** Books 王建国's 08:30 piece through the registration flow; its result screen's button opens My Orders. */
	private MyOrdersActivity bookedAndListed() {
		return bookedAndListed("王建国", 1);
	}

	private MyOrdersActivity bookedAndListed(String doctor, int offset) {
		login();
		// Each call logs in and books once, so the wait for exactly one row assumes the test has
		// booked nothing before.
		NewApptConfirmActivity confirm = confirmScreen(morningPieces(doctor, offset));
		click(confirm, R.id.appt_confirm_button);
		NewApptResultActivity result = nextStarted(confirm, NewApptResultActivity.class);
		click(result, R.id.appt_success_confirm_button);
		MyOrdersActivity orders = nextStarted(result, MyOrdersActivity.class);
		waitFor(() -> list(orders, R.id.my_app_list).getCount() == 1);
		return orders;
	}

	private MyOrdersActivity listed() {
		// ORDER_TYPE 1 selects the appointment list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("ORDER_TYPE", 1);
		MyOrdersActivity orders = start(MyOrdersActivity.class, intent);
		waitFor(() -> list(orders, R.id.my_app_list).getCount() == 1);
		return orders;
	}

	/** The image shows the drawable resource drawableId (a placeholder), not a photo loaded. */
	private boolean shows(ImageView image, int drawableId) {
		// Drawables loaded from the same resource share one constant state, while a decoded photo
		// has its own, so comparing the states tells a placeholder from a photo.
		return image.getDrawable().getConstantState() == RuntimeEnvironment.getApplication().getDrawable(drawableId).getConstantState();
	}

	private View cancelButton(MyOrdersActivity orders) {
		return row(list(orders, R.id.my_app_list), 0).findViewById(R.id.appointment_button);
	}

	@Test
	public void aBookedReservationShowsWithItsDoctorsPhotoCancelsAndOpensInViewMode() {
		MyOrdersActivity orders = bookedAndListed();
		assertEquals("预约挂号订单", text(orders, R.id.my_orders_type_text));
		View row = row(list(orders, R.id.my_app_list), 0);
		assertEquals("王建国", text(row, R.id.doctor_name));
		assertEquals("张三", text(row, R.id.patient_name));
		assertEquals(day(1), text(row, R.id.clinic_date));
		assertEquals("取消订单", text(row, R.id.appointment_button));
		ImageView photo = row.findViewById(R.id.doctorPhoto);
		// The photo loads asynchronously, so the test waits for a bitmap that is neither the
		// loading drawable nor the default doctor drawable.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && !shows(photo, R.drawable.loading) && !shows(photo, R.drawable.doctor_photo));

		row.findViewById(R.id.appt_info_square).performClick();
		NewApptResultActivity view = nextStarted(orders, NewApptResultActivity.class);
		// Opening a row passes isView as true, so the result screen shows the existing booking
		// under the title 已预约.
		assertTrue(view.getIntent().getBooleanExtra(Contants.APPT.isView.name(), false));
		assertEquals("王建国", text(view, R.id.reg_doctor_name));
		assertEquals(day(1) + " 08:30-09:00 专家门诊", text(view, R.id.reg_date));
		assertEquals("已预约", text(view, R.id.actionbar_title));

		// Cancelling updates the row in place: the button is hidden and the state reads 已退号. The
		// server's record gets status 1.
		cancelButton(orders).performClick();
		waitFor(() -> "退号成功！".equals(toast()));
		assertEquals(View.GONE, cancelButton(orders).getVisibility());
		assertEquals("已退号", text(row(list(orders, R.id.my_app_list), 0), R.id.order_state));
		assertEquals("1", server.appt.reservations("10001").get(0).get("status").getAsString());
		row(list(orders, R.id.my_app_list), 0).findViewById(R.id.appt_info_square).performClick();
		NewApptResultActivity cancelled = nextStarted(orders, NewApptResultActivity.class);
		// Opened after the cancel, the result screen's title and state both read 已退号.
		assertEquals(asList("已退号", "已退号"), asList(text(cancelled, R.id.actionbar_title), text(cancelled, R.id.state)));

		// returnHandle(null) starts NewApptMainActivity with exactly FLAG_ACTIVITY_CLEAR_TOP and
		// finishes My Orders.
		orders.returnHandle(null);
		Intent back = shadowOf(orders).getNextStartedActivity();
		assertEquals(NewApptMainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertTrue(orders.isFinishing());
	}

	@Test
	public void anOrdinaryBookingShowsTheDefaultPhotoAndViewsAsOrdinary() {
		MyOrdersActivity orders = bookedAndListed("李红", 2);
		View row = row(list(orders, R.id.my_app_list), 0);
		assertEquals("李红", text(row, R.id.doctor_name));
		// This booking keeps showing the default doctor_photo drawable in its row.
		assertTrue(shows((ImageView) row.findViewById(R.id.doctorPhoto), R.drawable.doctor_photo));
		row.findViewById(R.id.appt_info_square).performClick();
		// Viewed, the booking reads as an ordinary clinic rather than an expert one.
		assertEquals(day(2) + " 08:30-09:00 普通门诊", text(nextStarted(orders, NewApptResultActivity.class), R.id.reg_date));
	}

	@Test
	public void aRefusedCancelToastsTheServersMessageAndAFailedOneAlerts() {
		MyOrdersActivity orders = bookedAndListed();
		// stale still lists the booking after orders cancels it, so its own cancel asks the server
		// about a reservation that is already cancelled.
		MyOrdersActivity stale = listed();
		cancelButton(orders).performClick();
		waitFor(() -> "退号成功！".equals(toast()));

		cancelButton(stale).performClick();
		// The refusal toasts the server's message and leaves the cancel button visible.
		waitFor(() -> "该预约不能退号".equals(toast()));
		assertEquals(View.VISIBLE, cancelButton(stale).getVisibility());

		// With the session cleared, the cancel fails and is reported in an alert with the
		// expired-login message, not in a toast.
		UserSession.getInstance().clear();
		cancelButton(stale).performClick();
		assertEquals("预约退号失败：登录已失效，请重新登录", awaitAlert());
	}
}
