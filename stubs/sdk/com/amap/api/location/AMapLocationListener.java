/*
 * Stand-in for the location SDK (com.amap.api.location), which no registry serves: its fixes come
 * from the device and its addresses from a remote service. Here the fix comes from Android's own
 * LocationManager and the address from the nearest place of the POI-search stand-in's data.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
