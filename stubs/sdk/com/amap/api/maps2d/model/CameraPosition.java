/*
 * Stand-in for the 2D map SDK (com.amap.api.maps2d). The served map2d jar goes out to its maker's
 * hosts at once, and a map is a renderer of a remote service, so this is a plain stand-in with
 * only the members location/LocationPoiActivity calls.
 */
package com.amap.api.maps2d.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
