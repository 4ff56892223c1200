/*
 * Binds category rows from a cursor into a recycled row layout, putting the name, in bold, in one
 * text view and using the category's color as the background of another. Rows whose issync column
 * is "0" get a label string appended to the name. The holder keeps the shown name and owner id for
 * code that reads the row's tag.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.util.StringUtil;

public class CategoryAdapter extends SimpleCursorAdapter {

  private static final String TAG = "CategoryAdapter";

  int mlayout;
  private Context context;

  public CategoryAdapter(Context context, int layout, Cursor c, String[] from,
                         int[] to) {

    super(context, layout, c, from, to);
    this.mlayout = layout;
    this.context = context;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    CategoryViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(mlayout, parent, false);
      holder = new CategoryViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.typeView = (TextView) convertView.findViewById(R.id.type);
      convertView.setTag(holder);
    } else {
      holder = (CategoryViewHolder) convertView.getTag();
    }

    Cursor item = (Cursor) getItem(position);

    // Column positions are fixed: the cursor must keep name at 2, color at 4, owner id at 8 and
    // issync at 9.
    String name = item.getString(2);// name
    String color = item.getString(4);// color
    String ownerId = item.getString(8);// ownerId
    String issync = item.getString(9);//issync
    // Because the label is appended before the assignment below, holder.name carries it too.
    if (!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")) {
      name += context.getString(R.string.common_issync_label);
    }

    holder.ownerId = ownerId;
    holder.name = name;
    holder.nameView.setText(name);
    holder.nameView.getPaint().setFakeBoldText(true);
    // Black is the fallback: any color string that Color.parseColor rejects leaves it in place, so
    // the swatch never keeps a recycled row's color.
    int iColor = Color.BLACK;

    try {
      iColor = Color.parseColor(color);
    } catch (Exception e) {
      e.printStackTrace();
    }
    holder.typeView.setBackgroundColor(iColor);

    convertView.setBackgroundResource(R.drawable.listview_item_selector);

    return convertView;
  }

  public class CategoryViewHolder {
    TextView nameView;
    TextView typeView;
    public String name;
    public String ownerId;
  }
}
