/*
 * Backs a ListView of location rows. setData copies the caller's items into the adapter's own list
 * and refreshes the view, and getView binds each item's title, subtitle and selection mark into a
 * recycled row. The item objects are shared with the caller, but later changes to the caller's
 * list are not seen until setData runs again.
 */
package com.ixtavio.android.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.ixtavio.android.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: it is created on the first setData call and after that only cleared
	 * and refilled, so it is non-null once the constructor returns.
	 */
	private List<LocationListItem> list;
	private Context context;
	
	public LocationAdapter(Context context, List<LocationListItem> list) {
		super();
		this.context = context;
		setData(list);
	}
	
	
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationViewHodler hodler = null;
		
		// A new row is inflated and its three child views are cached in a holder stored as the
		// view's tag. A recycled row just reads that holder back, so findViewById runs only once
		// per row view.
		if (convertView == null) {
			hodler = new LocationViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.location_poi_item, null);
			hodler.tv_location_title = (TextView) convertView
					.findViewById(R.id.tv_location_title);
			hodler.tv_location_subtitle = (TextView) convertView
					.findViewById(R.id.tv_location_sutitle);
			hodler.iv_locaiton_selected = (ImageView) convertView
					.findViewById(R.id.iv_location_select);

			convertView.setTag(hodler);
		} else {
			hodler = (LocationViewHodler)convertView.getTag();
		}
		
		LocationListItem item = list.get(position);
		if (item != null) {
			hodler.tv_location_title.setText(item.locationTitle);
			// A null or empty subtitle is shown as a single space rather than as empty text.
			hodler.tv_location_subtitle.setText(TextUtils
					.isEmpty(item.locationSubtitle) ? " " : item.locationSubtitle);
			// The mark is cleared explicitly for unselected items because a recycled row may still
			// show the previous item's mark.
			if (item.isSelected) {
				hodler.iv_locaiton_selected
						.setImageResource(R.drawable.menu_select_ico);
			} else {
				hodler.iv_locaiton_selected.setImageDrawable(null);
			}
		}
		
		return convertView;
	}



	/**
	 * Clears first and then copies the caller's items in, so a null or empty list leaves zero
	 * rows. The view is notified on every call, even when nothing changed.
	 */
	public void setData(List<LocationListItem> list) {
		if (this.list == null) {
			this.list = new ArrayList<LocationListItem>();
		} else {
			this.list.clear();
		}
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	static class LocationViewHodler {
		TextView tv_location_title;
		TextView tv_location_subtitle;
		ImageView iv_locaiton_selected;
	}

	// listview
	public static class LocationListItem {
		public String locationTitle;
		public String locationSubtitle;
		public boolean isSelected;
		public LatLonPoint latlongPoint;
		public String city;
	}

}
