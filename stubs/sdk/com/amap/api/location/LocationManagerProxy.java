/*
 * Stand-in for the location SDK (com.amap.api.location), which no registry serves: its fixes come
 * from the device and its addresses from a remote service. Here the fix comes from Android's own
 * LocationManager and the address from the nearest place of the POI-search stand-in's data.
 * requestLocationData hands the listener the device's last known fix at once, if it has one, and
 * then each new fix of its GPS and network providers until removeUpdates. The address is that of
 * the nearest known place within ADDRESS_RADIUS metres; with none, the address is empty (error 21).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.io.IOException;
import java.util.List;

public class LocationManagerProxy {

	private static final int ADDRESS_RADIUS = 1000;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationListener deviceListener;

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * The provider name of the service ("lbs") is not a device provider; the device's GPS and
	 * network providers are used whatever it is. A negative minTime means as often as they come.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		deviceListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		try {
			Location last = null;
			for (String p : PROVIDERS) {
				Location l = locationManager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
				if (locationManager.isProviderEnabled(p)) {
					locationManager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance,
							deviceListener, Looper.getMainLooper());
				}
			}
			if (last != null) {
				final Location fix = last;
				handler.post(new Runnable() {
					public void run() {
						if (deviceListener != null) {
							deviceListener.onLocationChanged(fix);
						}
					}
				});
			}
		} catch (SecurityException e) {
			deviceListener = null;
			handler.post(new Runnable() {
				public void run() {
					listener.onLocationChanged(new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER),
							"", "", "", new AMapLocException(32)));
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (deviceListener != null) {
			locationManager.removeUpdates(deviceListener);
			deviceListener = null;
		}
	}

	public void destroy() {
		removeUpdates(null);
	}

	private AMapLocation toAMapLocation(Location location) {
		PoiSearch search = new PoiSearch(context, new PoiSearch.Query("", "", ""));
		search.setBound(new PoiSearch.SearchBound(
				new LatLonPoint(location.getLatitude(), location.getLongitude()), ADDRESS_RADIUS, true));
		try {
			PoiResult result = search.searchPOI();
			List<PoiItem> places = result.getPois();
			if (!places.isEmpty()) {
				PoiItem nearest = places.get(0);
				return new AMapLocation(location, nearest.getSnippet(), nearest.getCityName(),
						nearest.getCityCode(), new AMapLocException(0));
			}
		} catch (IOException e) {
			// Handled below as a fix without an address.
		}
		return new AMapLocation(location, "", "", "", new AMapLocException(21));
	}
}
