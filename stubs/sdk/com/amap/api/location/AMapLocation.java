/*
 * Stand-in for the location SDK (com.amap.api.location), which no registry serves: its fixes come
 * from the device and its addresses from a remote service. Here the fix comes from Android's own
 * LocationManager and the address from the nearest place of the POI-search stand-in's data.
 * A device fix with the address and city found for it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String address;
	private final String city;
	private final String cityCode;
	private final AMapLocException exception;

	public AMapLocation(Location location, String address, String city, String cityCode,
			AMapLocException exception) {
		super(location);
		this.address = address;
		this.city = city;
		this.cityCode = cityCode;
		this.exception = exception;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
