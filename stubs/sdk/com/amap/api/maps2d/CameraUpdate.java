/*
 * Stand-in for the 2D map SDK (com.amap.api.maps2d). The served map2d jar goes out to its maker's
 * hosts at once, and a map is a renderer of a remote service, so this is a plain stand-in with
 * only the members location/LocationPoiActivity calls.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
