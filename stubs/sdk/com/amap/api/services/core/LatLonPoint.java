/*
 * Stand-in for the POI search SDK (com.amap.api.services), which no registry serves and whose
 * search is a remote server. Places come from the data file poisearch/pois.txt.
 */
package com.amap.api.services.core;

public class LatLonPoint {

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
