// Stand-in of Baidu's location SDK (a device location service that can't be had here). It reads the
// device's own last fix from Android's LocationManager (GPS when the option opens it, else the network),
// converts it from WGS-84 to Baidu's bd09ll when the option asks for that (any other coordinate type gets
// the GPS point as it is), looks its address up through Android's Geocoder when the option asks for one,
// and hands it to the listeners on the main thread. With no fix on the device, no listener is called.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Only marks the client started, so no fix comes until requestLocation, unlike Baidu's client,
	 * which begins locating on start.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** Asks for a fix; it arrives on the main thread. 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		// Gives only 0 or 1, while Baidu's client also answers 2 with no listener registered and 6
		// for requests too close together.
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = locate();
				if (location != null) {
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
		return 0;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			if (option.openGps) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return null;
		}
		if (fix == null) {
			return null;
		}
		LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
		if ("bd09ll".equals(option.coorType)) {
			point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
		}
		Address address = option.needAddress ? address(fix) : null;
		if (address == null) {
			return new BDLocation(point.latitude, point.longitude, null, null, null);
		}
		String district = address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
		return new BDLocation(point.latitude, point.longitude, district, address.getThoroughfare(), address.getSubThoroughfare());
	}

	private Address address(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
