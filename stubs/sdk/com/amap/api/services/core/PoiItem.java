/*
 * Stand-in for the POI search SDK (com.amap.api.services), which no registry serves and whose
 * search is a remote server. Places come from the data file poisearch/pois.txt.
 * One place: its name (title), address (snippet), point and city.
 */
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private final String cityName;
	private final String cityCode;

	public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String cityName, String cityCode) {
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
		this.cityName = cityName;
		this.cityCode = cityCode;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}
}
