/*
 * Binds tag rows from a database cursor into list items that each show one name. getView inflates
 * the row layout only when there is no recycled view, and caches its name TextView in a
 * TagsViewHolder stored as the view's tag. It then copies the cursor columns for the current
 * position into the holder, and adds an extra label to rows whose sync column is "0".
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.util.StringUtil;

public class TagsAdapter extends SimpleCursorAdapter {
	private static final String TAG = "TagsAdapter";
	private Context context;
	/**
	 * Row layout resource id, kept because getView inflates the layout itself rather than leaving
	 * it to the superclass.
	 */
	int mlayout;

	@SuppressWarnings("deprecation")
	public TagsAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mlayout = layout;
		this.context = context;
	}
	
	public class TagsViewHolder {
		public String tagsId;
		public String name;
		public String objType;
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagsViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mlayout, parent, false);

			// Creates a ViewHolder and stores a reference to the child view
			holder = new TagsViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (TagsViewHolder) convertView.getTag();
		}

		// getItem moves the shared cursor to this position, so columns are read by fixed index: 1
		// id, 2 name, 3 object type, 6 sync flag.
		final Cursor _cr = (Cursor) this.getItem(position);
		String name = _cr.getString(2);
		String tagsId = _cr.getString(1);
		String objType = _cr.getString(3);
		String issync = _cr.getString(6);
		if (!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")) {
			name += context.getString(R.string.common_issync_label);
		}

		holder.tagsId = tagsId;
		holder.name = name;
		holder.objType = objType;
		holder.nameView.setText(name);
		convertView.setBackgroundResource(R.drawable.listview_item_selector);
		return convertView;
	}
}
