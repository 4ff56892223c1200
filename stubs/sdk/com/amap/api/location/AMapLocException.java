/*
 * Stand-in for the location SDK (com.amap.api.location), which no registry serves: its fixes come
 * from the device and its addresses from a remote service. Here the fix comes from Android's own
 * LocationManager and the address from the nearest place of the POI-search stand-in's data.
 * The outcome of a fix: 0 success, 21 no address for the fix, 32 no location permission.
 */
package com.amap.api.location;

public class AMapLocException {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
