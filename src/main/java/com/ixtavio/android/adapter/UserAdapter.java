/*
 * Renders user rows from a database cursor as list items with a bold real name, a prefixed login
 * name, an avatar, an admin-level label and an optional creation date. getView inflates the layout
 * only when no recycled view is given, and caches the five child views in a UserViewHolder kept as
 * the view's tag. Each call then rereads the cursor at the position and resets every child, so a
 * recycled row carries nothing over from its previous user.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

public class UserAdapter extends SimpleCursorAdapter {
	private static final String TAG = "UserAdapter";
	private Context context;
	int mlayout;
	
	public UserAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mlayout = layout;
		this.context = context;
	}
	
	public class UserViewHolder {
		public String userId;
		public String name;
		public String realname;
		public String isAdmin;
		TextView realNameView;
		TextView nameView;
		TextView isadminView;
		TextView createdatView;
		ImageView head;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mlayout, parent, false);

			// Creates a ViewHolder and stores references to the child views
			holder = new UserViewHolder();
			holder.realNameView = (TextView) convertView.findViewById(R.id.realname);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.isadminView = (TextView) convertView
					.findViewById(R.id.isadmin);
			holder.createdatView = (TextView) convertView
					.findViewById(R.id.createdat);
			holder.head = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (UserViewHolder) convertView.getTag();
		}

		// Columns are read by fixed index, so the query's column order must match: 1 name, 4 real
		// name, 6 user id, 7 creation date, 10 admin level, 14 avatar.
		final Cursor _cr = (Cursor) this.getItem(position);
		String realname = _cr.getString(4);
		String name = _cr.getString(1);
		String isadmin = _cr.getString(10 );
		String userId = _cr.getString(6);
		String createdat = _cr.getString(7);
		String userFace = _cr.getString(14);

		holder.userId = userId;
		holder.name = name;
		holder.isAdmin = isadmin;
		holder.realname = realname;

		holder.realNameView.setText(realname);
		holder.realNameView.getPaint().setFakeBoldText(true);
		holder.nameView.setText(context
				.getString(R.string.activity_user_list_name_lable) + name);
		
		IxtaVioUtil.showUserHead(userFace, holder.head);
		
		// Admin codes "0", "1" and "2" each pick their own label; null or any other value, such as
		// "5", falls to the isadmin3 label.
		if ("0".equals(isadmin)) {
			holder.isadminView
					.setText(context
							.getString(R.string.activity_user_list_isadmin0_lable));
		} else if ("1".equals(isadmin)) {
			holder.isadminView
					.setText(context
							.getString(R.string.activity_user_list_isadmin1_lable));
		} else if ("2".equals(isadmin)) {
			holder.isadminView
					.setText(context
							.getString(R.string.activity_user_list_isadmin2_lable));
		} else {
			holder.isadminView
					.setText(context
							.getString(R.string.activity_user_list_isadmin3_lable));
		}
		
		// Visibility is set on both branches because views are recycled: a row hidden for a user
		// without a date must be shown again for the next user who has one.
		if(StringUtil.isEmpty(createdat)) {
			holder.createdatView.setVisibility(View.GONE);
		} else {
			holder.createdatView.setVisibility(View.VISIBLE);
			holder.createdatView.setText(context.getString(R.string.activity_user_list_createdat_lable) + createdat);
		}
		
		convertView.setBackgroundResource(R.drawable.listview_item_selector);

		return convertView;
	}
}
