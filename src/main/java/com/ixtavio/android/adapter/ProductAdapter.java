/*
 * Binds product rows from a cursor, writing labelled name, price, spec and note text into a
 * recycled holder itself instead of through the from/to mapping passed to the superclass. Rows
 * whose sync flag is 0 get the common_issync_label string appended to the shown name.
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

public class ProductAdapter extends SimpleCursorAdapter {
	private final static String TAG = ProductAdapter.class.getSimpleName();

	int mlayout;
	private Context context;

	public ProductAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.mlayout = layout;
		this.context = context;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder = null;
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mlayout, parent, false);
			holder = new ProductViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.productname);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.standardView = (TextView) convertView
					.findViewById(R.id.standard);
			holder.noteView = (TextView) convertView.findViewById(R.id.note);
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		// getItem moves the cursor to this position and returns it. Columns are read by index (2
		// name, 3 standard, 4 price, 5 note, 8 owner id, 10 sync flag), so the query's column
		// order must match.
		Cursor item = (Cursor) getItem(position);
		String name = item.getString(2);
		String ownerId = item.getString(8);
		String price = item.getString(4);
		String standard = item.getString(3);
		String note = item.getString(5);
		String issync = item.getString(10);
		// The holder keeps the name from before the label is appended, so anything reading
		// holder.name gets the bare value.
		holder.ownerId = ownerId;
		holder.name = name;
		if(!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")){
			name += context.getString(R.string.common_issync_label);
		}
		
		holder.nameView.setText("产品名称：" + name);
		holder.nameView.getPaint().setFakeBoldText(true);
		holder.priceView.setText("价格：￥" + price);
		holder.standardView.setText("规格：" + standard);
		holder.noteView.setText("备注：" + note);
		// Set on every bind, so new and recycled rows share the same selector background.
		convertView.setBackgroundResource(R.drawable.listview_item_selector);
		return convertView;
	}

	public class ProductViewHolder {
		TextView nameView;
		public String name;
		TextView priceView;
		TextView standardView;
		TextView noteView;
		public String ownerId;
	}
}
