/*
 * Stand-in for the POI search SDK (com.amap.api.services), which no registry serves and whose
 * search is a remote server. Places come from the data file pois.txt beside this class (one place
 * a line: latitude, longitude, name, address, city, city code, separated by tabs). A search keeps
 * the places whose name holds the keyword (an empty keyword keeps all) and that lie within the
 * bound, nearest first when the bound asks for it, and returns the query's page of them. The data
 * has no categories, discounts or group buys, and the bound (not the city) limits the search.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

	private static final String DATA_FILE = "pois.txt";

	private final Query query;
	private OnPoiSearchListener listener;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * Searches at once and returns the query's page of places.
	 */
	public PoiResult searchPOI() throws IOException {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem item : loadPlaces()) {
			if (query.query.length() > 0 && !item.getTitle().contains(query.query)) {
				continue;
			}
			if (bound != null && distance(bound.center, item) > bound.radius) {
				continue;
			}
			found.add(item);
		}
		if (bound != null && bound.isDistanceSort) {
			Collections.sort(found, new Comparator<PoiItem>() {
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(distance(bound.center, a), distance(bound.center, b));
				}
			});
		}
		int from = Math.min(query.pageNum * query.pageSize, found.size());
		int to = Math.min(from + query.pageSize, found.size());
		return new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
	}

	/**
	 * Searches after the caller's turn on the main thread and hands the result to the listener:
	 * code 0, or 1 with no result when the data can't be read.
	 */
	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				PoiResult result = null;
				int rcode = 0;
				try {
					result = searchPOI();
				} catch (IOException e) {
					rcode = 1;
				}
				if (listener != null) {
					listener.onPoiSearched(result, rcode);
				}
			}
		});
	}

	private static float distance(LatLonPoint center, PoiItem item) {
		float[] results = new float[1];
		Location.distanceBetween(center.getLatitude(), center.getLongitude(),
				item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), results);
		return results[0];
	}

	private static ArrayList<PoiItem> loadPlaces() throws IOException {
		InputStream in = PoiSearch.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IOException(DATA_FILE + " not found");
		}
		ArrayList<PoiItem> places = new ArrayList<PoiItem>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				places.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[0]), Double.parseDouble(f[1])),
						f[2], f[3], f[4], f[5]));
			}
		} finally {
			reader.close();
		}
		return places;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rcode);

		void onPoiItemDetailSearched(PoiItemDetail result, int rcode);
	}

	public static class Query {
		final String query;
		int pageSize = 20;
		int pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query == null ? "" : query;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setLimitDiscount(boolean limit) {
		}

		public void setLimitGroupbuy(boolean limit) {
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;
		final boolean isDistanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.isDistanceSort = isDistanceSort;
		}
	}
}
