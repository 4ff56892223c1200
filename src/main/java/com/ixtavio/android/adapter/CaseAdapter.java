/*
 * Binds case rows from a cursor into a recycled row layout whose view lookups are cached in
 * CaseViewHolder. Each bind reads fixed column positions from the cursor row and toggles the sync
 * icon and the created and closed dates. For a case with a type, it queries the category provider
 * for that type's color and draws a colored badge. The holder also keeps the row's name and owner
 * id for code that reads them back from the row's tag.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

public class CaseAdapter extends SimpleCursorAdapter {

  private Context context;
  /**
   * Layout id from the constructor; getView inflates this itself instead of using
   * SimpleCursorAdapter's from/to column binding.
   */
  int mlayout;

  public CaseAdapter(Context context, int layout, Cursor c, String[] from,
                     int[] to) {

    super(context, layout, c, from, to);
    this.mlayout = layout;
    this.context = context;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    CaseViewHolder holder = null;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Passing parent with attachToRoot false gives the row the parent's layout params without
      // adding it; the list adds the row itself.
      convertView = inflater.inflate(mlayout, parent, false);

      holder = new CaseViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.name);

      holder.typeView = (TextView) convertView.findViewById(R.id.type);
      holder.backgroundView = (TextView) convertView
          .findViewById(R.id.background);
      holder.dateView = (TextView) convertView.findViewById(R.id.createDate);

      holder.closedateView = (TextView) convertView.findViewById(R.id.closeDate);
      holder.sync = (ImageView) convertView.findViewById(R.id.sync);

      convertView.setTag(holder);
    } else {
      holder = (CaseViewHolder) convertView.getTag();
    }

    // getItem returns the adapter's cursor already moved to this position, so the getString calls
    // below read this row's columns.
    Cursor item = (Cursor) getItem(position);

    String name = item.getString(2);// name
    String background = item.getString(3);// background
    String type = item.getString(7);// type
    String typeId = item.getString(6);// typeid
    String date = item.getString(11);// createdat
    String ownerId = item.getString(4);//owner

    String closedate = item.getString(5);
    String status = item.getString(9);//status

    String issync = item.getString(13);//issync
    // Only an issync value equal to "0", ignoring case, shows the sync icon; null, empty or any
    // other value hides it.
    if (!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")) {
      holder.sync.setVisibility(View.VISIBLE);
    } else {
      holder.sync.setVisibility(View.GONE);
    }
    holder.ownerId = ownerId;
    holder.name = name;
    holder.nameView.setText(name);
    // Set again on each bind because the holder's views are reused across rows.
    holder.nameView.getPaint().setFakeBoldText(true);

    holder.backgroundView.setText(background);

    if (StringUtil.isEmpty(date)) {
      holder.dateView.setVisibility(View.GONE);
    } else {
      holder.dateView.setVisibility(View.VISIBLE);
      holder.dateView.setText(context.getString(R.string.activity_case_list_createdat__lable) + DateTimeUtil.getDateString(date, "yyyy-MM-dd"));
    }
    //status
    if ("closed".equals(status)) {
      if (StringUtil.isEmpty(closedate)) {
        holder.closedateView.setVisibility(View.GONE);
      } else {
        holder.closedateView.setVisibility(View.VISIBLE);
        holder.closedateView.setText(context.getString(R.string.activity_case_list_closedate__lable) + DateTimeUtil.getDateString(closedate, "yyyy-MM-dd"));
      }
    } else {
      holder.closedateView.setVisibility(View.GONE);
    }

    if (TextUtils.isEmpty(type) || "无".equals(type)) {
      holder.typeView.setVisibility(View.GONE);
    } else {
      // Hidden first so the badge stays hidden when no category row matches or its color column is
      // empty.
      holder.typeView.setVisibility(View.GONE);
      Cursor c = context.getContentResolver().query(
          CategoryEntity.CONTENT_URI, null,
          "categoryid = ?",
          new String[]{String.valueOf(typeId)}, null);
      // Runs at most once, since every path out of the body breaks: only the first matching
      // category row is used, and an empty result skips the loop.
      while (c.moveToFirst()) {
        String categoryColor = c.getString(4);
        if (StringUtil.isEmpty(categoryColor)) {
          break;
        }
        holder.typeView.setVisibility(View.VISIBLE);
        holder.typeView.setText(type);
        // A color string that Color.parseColor rejects hides the badge, as no color does.
        try {
          holder.typeView.setBackgroundDrawable(
              IxtaVioUtil.getRoundDrawable(categoryColor));
          holder.typeView.setTextColor(Color.parseColor(categoryColor));
        } catch (Exception e) {
          holder.typeView.setVisibility(View.GONE);
        }
        break;
      }
      c.close();
    }
    convertView.setBackgroundResource(R.drawable.listview_item_selector);
    return convertView;
  }

  public class CaseViewHolder {
    TextView nameView;
    TextView typeView;
    TextView groupView;
    TextView backgroundView;
    TextView dateView;
    ImageView sync;
    TextView closedateView;
    ImageView rightView;
    public String name;
    public String ownerId;
  }
}
