package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Call-a-car screens: the device's fix and address, the screen's information line, the state query. */
@Config(shadows = CallCarTestCase.AddressGeocoder.class)
public abstract class CallCarTestCase extends AppTestCase {
	/** A Geocoder whose answer the test sets: the location stand-in makes a new Geocoder for each fix. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		static final List<Address> addresses = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<>(addresses);
		}
	}

	@After
	public void clearAddress() {
		AddressGeocoder.addresses.clear();
	}

	/** The device's last fix (GPS, WGS-84) and the address the geocoder gives for it. */
	protected void deviceAt(double latitude, double longitude, String district, String street, String number) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setSubThoroughfare(number);
		AddressGeocoder.addresses.add(address);
	}

	protected LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Lets the screen's next state query go out and waits until the information line starts with prefix. */
	protected void nextQuery(Activity screen, String prefix) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.STATE_QUERY_INTERVAL));
		waitInfo(screen, prefix);
	}

	protected void waitInfo(Activity screen, String prefix) {
		waitFor(() -> text(screen, R.id.informationDisplayText).startsWith(prefix));
	}

	/** The order id in an information line "…，订单号：1001". */
	protected long orderId(Activity screen) {
		String info = text(screen, R.id.informationDisplayText);
		return Long.parseLong(info.substring(info.indexOf("订单号：") + 4));
	}

	protected void confirm() {
		lastAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
