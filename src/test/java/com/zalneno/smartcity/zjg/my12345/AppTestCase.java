/*
 * Base class for Robolectric tests that drive the app's real activities against a CityServer
 * started for each test on the port of Contants.SERVER_HOST. The @Before method starts the server
 * and resets the UserSession singleton, and @After stops it and empties the static geocoder
 * answers. Robolectric's main looper runs posted work only when it is idled, so every helper that
 * acts on a screen idles it afterwards. waitFor alternates idling with real sleeps so that replies
 * from background HTTP threads get delivered. Alerts already returned are remembered, so each
 * awaitAlert waits for a dialog not seen before.
 */
package com.zalneno.smartcity.zjg.my12345;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.LoginActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.CityServer;

/**
 * Starts the server stand-in for each test and drives the real screens: type, click, wait for the
 * looper and the server, read the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.AddressGeocoder.class)
public abstract class AppTestCase {
	/** The stand-in's port: the one in the app's server setting. */
	protected static final int PORT = java.net.URI.create(Contants.SERVER_HOST).getPort();
	/**
	 * A fresh server for each test; tests read its log() to see which requests arrived and which
	 * SMS codes were sent.
	 */
	protected CityServer server;
	protected AlertDialog lastAlert;
	/**
	 * Every alert that awaitAlert has returned; ShadowDialog keeps earlier dialogs in its shown
	 * list, so without this a second awaitAlert would return the first alert again.
	 */
	private final List<Dialog> seenAlerts = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Started before any screen is built, so a screen's first request finds the server
		// listening.
		server = CityServer.start(PORT);
		// The session is a singleton, so without clearing it a login from an earlier test would
		// leave this test already logged in.
		UserSession.getInstance().clear();
		// The ImageLoader singleton is initialised only when it is not set up yet; otherwise the
		// existing setup is reused.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	@After
	public void stopServer() {
		// Each test starts a server on the same PORT, so this one is stopped before the next test
		// starts another.
		server.stop();
		// The address list is static and outlives the test instance; clearing it keeps one test's
		// deviceAt addresses from reaching the next.
		AddressGeocoder.addresses.clear();
	}

	/** A Geocoder whose answer the test sets: the location stand-in makes a new Geocoder for each fix. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		static final List<Address> addresses = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets code that checks isPresent() go on to call
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns every configured address whatever the coordinates and maxResults, as a copy,
			// so the caller cannot alter the test's list.
			return new ArrayList<>(addresses);
		}
	}

	/** The device's last fix (GPS, WGS-84) and the address the geocoder gives for it. */
	protected void deviceAt(double latitude, double longitude, String district, String street, String number) {
		// Both location permissions are granted first so that the app's location reads are
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Using the current time makes the location's age close to zero when it is read.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setSubThoroughfare(number);
		// Appends, so calling deviceAt twice makes the geocoder answer with both addresses in call
		// order.
		AddressGeocoder.addresses.add(address);
	}

	/** The gallery's answer for a picked picture: the media store gives path for it. */
	protected Uri galleryPicture(String path) {
		ShadowContentResolver.registerProviderInternal("media", new MediaProvider(path));
		// MediaProvider ignores the path and id of the URI, so any URI with this authority
		// resolves to the given path.
		return Uri.parse("content://media/external/images/media/7");
	}

	/** The media store: every picture it is asked about is the one file. */
	private static class MediaProvider extends ContentProvider {
		private final String path;

		MediaProvider(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// One column, DATA, and one row holding path, whatever projection, selection or sort
			// order the caller asks for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; insert, delete and update below
			// change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	protected LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	protected <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// returned screen is laid out and ready for clicks.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Logs zhangsan in through the login screen. */
	protected void login() {
		login("zhangsan", "123456");
	}

	/** Logs a user in through the login screen. */
	protected void login(String user, String password) {
		LoginActivity activity = start(LoginActivity.class);
		type(activity, R.id.user_name_text, user);
		type(activity, R.id.password_text, password);
		click(activity, R.id.login_button);
		// If the login screen never finishes, waitFor fails the test once its time runs out.
		waitFor(activity::isFinishing);
	}

	/** Waits until the screen last started is one of activityClass, and sets it up as the app would. */
	protected <T extends Activity> T nextStarted(Activity activity, Class<T> activityClass) {
		// Peeking leaves the intent queued so that the check can repeat; it compares against the
		// oldest started intent not yet taken, so an earlier start of another screen keeps it from
		// matching.
		waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			// The started intent must name a component; an intent without one would throw here.
			return next != null && activityClass.getName().equals(next.getComponent().getClassName());
		});
		// getNextStartedActivity takes the intent off the queue, so a later nextStarted sees the
		// following start; building from that intent passes its extras to the new screen.
		return start(activityClass, shadowOf(activity).getNextStartedActivity());
	}

	/** Hands the result that a finished screen set back to the screen that started it for a result. */
	protected void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's own intent lets Robolectric find the request code the caller used,
		// so caller's onActivityResult gets that code, the result code and the result intent.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Runs any work that the caller posted while it handled the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row position of a list as it is on the screen, scrolled to when it is out of sight. */
	protected View row(AbsListView list, int position) {
		// A first frame lays out rows for the adapter's current data before the visible range is
		// read.
		frame();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			// Scrolls so that the row gets laid out; the second frame lets that layout happen.
			list.setSelection(position);
			frame();
		}
		// Children are indexed from the first visible row: with rows 8 to 12 on screen, position
		// 11 is child 3. Null comes back when the position is still not laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The text of view textId in every row of a list. */
	protected List<String> rowTexts(AbsListView list, int textId) {
		List<String> texts = new ArrayList<>();
		// getCount() is read on every pass, because a reply handled during a frame can change the
		// list's length.
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (row == null) { // a reply handled while the row was laid out shortened the list
				break;
			}
			texts.add(text(row, textId));
		}
		return texts;
	}

	/** Lets one frame pass: layout and the posted work of the main looper. */
	protected void frame() {
		// Moving the paused looper's clock forward 20 ms also runs work posted with a delay up to
		// that time, which idle() alone would leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	protected void clickRow(AbsListView list, int position) {
		// Passes the laid-out row and the adapter's id, so the click listener gets the same view,
		// position and id that a tap would give.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of idling plus a 20 ms sleep, about ten seconds in all.
		for (int i = 0; i < 500; i++) {
			// Idling before the check runs the results that background threads have posted to the
			// main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The real sleep gives background threads, such as HTTP tasks, time to finish.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs work posted by the click handler before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits for a new alert dialog and returns its message; the dialog is then lastAlert. */
	protected String awaitAlert() {
		// Waits for a shown alert that is not in seenAlerts, then fetches it again; nothing runs
		// between the two calls, so both calls find the same dialog.
		waitFor(() -> newAlert() != null);
		lastAlert = newAlert();
		// Recording the dialog makes the next awaitAlert wait for a different one.
		seenAlerts.add(lastAlert);
		return shadowOf(lastAlert).getMessage().toString();
	}

	private AlertDialog newAlert() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded to keep a progress indicator
			// from being taken for the alert.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && !seenAlerts.contains(dialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The verification code that the SMS gateway's stand-in logged for a phone. */
	protected String smsCode(String phone) {
		waitFor(() -> server.log().contains("SMS to " + phone + ": "));
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(server.log());
		String code = null;
		// Each match overwrites code, so the last one wins: a log with codes 111111 and then
		// 222222 for the phone gives 222222.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}
}
