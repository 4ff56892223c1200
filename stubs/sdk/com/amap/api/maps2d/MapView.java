/*
 * Stand-in for the 2D map SDK (com.amap.api.maps2d). The served map2d jar goes out to its maker's
 * hosts at once, and a map is a renderer of a remote service, so this is a plain stand-in with
 * only the members location/LocationPoiActivity calls.
 * A plain View: it draws no map tiles, only a plain ground with the markers (icon and title) and
 * the location shown, placed around the camera's target.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		CameraPosition camera = map.cameraPosition;
		if (camera == null) {
			return;
		}
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
		if (map.myLocation != null) {
			float[] p = toScreen(camera, map.myLocation.getLatitude(), map.myLocation.getLongitude());
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p[0], p[1], 8, paint);
		}
		for (Marker marker : map.markers) {
			LatLng position = marker.getPosition();
			if (position == null) {
				continue;
			}
			float[] p = toScreen(camera, position.latitude, position.longitude);
			Drawable icon = marker.getIcon() == null ? null
					: getResources().getDrawable(marker.getIcon().getResourceId());
			if (icon != null) {
				int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 24;
				int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 24;
				icon.setBounds((int) p[0] - w / 2, (int) p[1] - h, (int) p[0] + w / 2, (int) p[1]);
				icon.draw(canvas);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(p[0], p[1], 8, paint);
			}
			if (marker.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), p[0] + 12, p[1], paint);
			}
		}
	}

	/**
	 * Places a point around the view's centre (the camera target) at the camera's zoom, with
	 * 256 pixels for the whole world at zoom 0.
	 */
	private float[] toScreen(CameraPosition camera, double latitude, double longitude) {
		double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
		double x = getWidth() / 2 + (longitude - camera.target.longitude) * pixelsPerDegree;
		double y = getHeight() / 2 - (latitude - camera.target.latitude) * pixelsPerDegree
				/ Math.cos(Math.toRadians(camera.target.latitude));
		return new float[] { (float) x, (float) y };
	}
}
