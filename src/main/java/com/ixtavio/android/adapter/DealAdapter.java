/*
 * Binds deal rows from a list of maps into a recycled row layout and groups them under headers by
 * their tag value. Each bind reads string values by key and shows the header only where the tag
 * differs from the previous item's. It also toggles the sync icon, amount, party name and the
 * created and won dates. For a deal with a type, it looks up that type's color in the category
 * provider to draw a badge. Items that share a tag must sit next to each other, since the grouping
 * compares neighbours only.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.List;
import java.util.Map;

public class DealAdapter extends SimpleAdapter {

  private Context context;
  /**
   * Layout inflated for each new row; SimpleAdapter's own binding of bindfrom to bindto is not
   * used, because getView is overridden without calling super.
   */
  int res;

  public DealAdapter(Context context, int layout, List<Map<String, Object>> list, String[] bindfrom, int[] bindto) {

    super(context, list, layout, bindfrom, bindto);
    this.context = context;
    this.res = layout;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    DealViewHolder holder = null;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(res, parent, false);

      holder = new DealViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.name);
      holder.groupView = (TextView) convertView.findViewById(R.id.group);
      holder.ownerView = (TextView) convertView.findViewById(R.id.owner);
      holder.subjectView = (TextView) convertView
          .findViewById(R.id.subject_name);
      holder.typeView = (TextView) convertView.findViewById(R.id.type);
      holder.rightView = (ImageView) convertView.findViewById(R.id.right_arrow);
      holder.amountView = (TextView) convertView.findViewById(R.id.amount);
      holder.createdatView = (TextView) convertView
          .findViewById(R.id.created_at);
      holder.wondateView = (TextView) convertView
          .findViewById(R.id.won_date);
      holder.sync = (ImageView) convertView.findViewById(R.id.sync);
      holder.group = convertView.findViewById(R.id.groupView);
      holder.head =  (ImageView) convertView.findViewById(R.id.head);
      convertView.setTag(holder);
    } else {
      holder = (DealViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> item = (Map<String, Object>) getItem(position);

    String current = (String) item.get("tag");// group tag
    String tagname = (String) item.get("tagname");

    String name = (String) item.get("name");// name
    String owner = (String) item.get("ownerid"); // owner

    String subjectname = (String) item.get("partyName");// subject name
    String type = (String) item.get("dealtype");// type
    String taskTypeId = (String) item.get("dealtypeid");

    String amount = (String) item.get("amountplan");// plan amount
    String createDat = (String) item.get("createdat");// created at
    String wonDate = (String) item.get("wonDate");//won date
    String issync = (String) item.get("issync");// issync

    if (!StringUtil.isEmpty(issync) && issync.equalsIgnoreCase("0")) {
      holder.sync.setVisibility(View.VISIBLE);
    } else {
      holder.sync.setVisibility(View.GONE);
    }
    holder.ownerId = owner;
    holder.name = name;

    // For position 0 this is -1, so getItem throws; the empty catch keeps previous as "", and the
    // first item gets a header unless its own tag is "".
    int prePosition = position - 1;
    String previous = "";

    holder.rightView.setImageDrawable(context.getResources().getDrawable(R.drawable.div_right));
    // a group header is shown where the tag differs from the previous item's
    try {
      Map<String, Object> pre = (Map<String, Object>) getItem(prePosition);
      previous = (String) pre.get("tag");
    } catch (Exception e) {
    }

    // Example: tags A, A, B put headers on rows 0 and 2 only; a null current tag never equals
    // previous, so that row always gets a header.
    if (!previous.equals(current)) {
      holder.group.setVisibility(View.VISIBLE);
      holder.groupView.setText(tagname);
      // All three known tags share one background color, and only the third gets red text; a tag
      // matching none of them leaves the header's colors as they were.
      if ("进行中".equals(current)) {
        holder.groupView.setBackgroundColor(context.getResources().getColor(R.color.task_tomorrow));
        holder.groupView.setTextColor(Color.BLACK);
      } else if ("已成单".equals(current)) {
        holder.groupView.setBackgroundColor(context.getResources().getColor(R.color.task_tomorrow));
        holder.groupView.setTextColor(Color.BLACK);
      } else if ("已丢单".equals(current)) {
        holder.groupView.setBackgroundColor(context.getResources().getColor(R.color.task_tomorrow));
        holder.groupView.setTextColor(Color.RED);
      }
    } else {
      holder.group.setVisibility(View.GONE);
    }

    holder.nameView.getPaint().setFakeBoldText(true);
    holder.nameView.setText(name);

    // Only the exact strings "0.0" and "" hide the amount; any other value, such as "0", is shown
    // after the currency sign.
    if ("0.0".equals(amount) || "".equals(amount)) {
      holder.amountView.setVisibility(View.GONE);
    } else {
      holder.amountView.setVisibility(View.VISIBLE);
      holder.amountView.setText("￥" + amount);
    }

    if (StringUtil.isEmpty(subjectname)) {
      // INVISIBLE rather than GONE keeps the space the party name takes in the layout.
      holder.subjectView.setVisibility(View.INVISIBLE);
    } else {
      holder.subjectView.setVisibility(View.VISIBLE);
      holder.subjectView.setText(subjectname);
    }

    if (TextUtils.isEmpty(type) || "无".equals(type)) {
      holder.typeView.setVisibility(View.GONE);
    } else {
      // Same badge lookup as in CaseAdapter: the badge is hidden first, then shown only if the
      // first category row for dealtypeid has a non-empty color that parses; the loop body runs at
      // most once.
      holder.typeView.setVisibility(View.GONE);
      Cursor c = context.getContentResolver().query(
          CategoryEntity.CONTENT_URI, null,
          "categoryid = ?",
          new String[]{String.valueOf(taskTypeId)}, null);
      while (c.moveToFirst()) {
        String categoryColor = c.getString(4);
        if (StringUtil.isEmpty(categoryColor)) {
          break;
        }
        holder.typeView.setText(type);
        holder.typeView.setVisibility(View.VISIBLE);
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

    if (StringUtil.isEmpty(createDat)) {
      holder.createdatView.setVisibility(View.GONE);
    } else {
      holder.createdatView.setVisibility(View.VISIBLE);
      // The created date is shown as stored, unlike CaseAdapter, which formats its dates with
      // DateTimeUtil.
      holder.createdatView.setText(context.getString(R.string.activity_deal_list_createdat_lable) + createDat);
    }

    // The won date shows only in the group whose tag equals the second header literal, and only
    // when it is non-empty.
    if ("已成单".equals(current)) {
      if (StringUtil.isEmpty(wonDate)) {
        holder.wondateView.setVisibility(View.GONE);
      } else {
        holder.wondateView.setVisibility(View.VISIBLE);
        holder.wondateView.setText(context.getString(R.string.activity_deal_list_wondate_lable) + wonDate);
      }
    } else {
      holder.wondateView.setVisibility(View.GONE);
    }

    convertView.setBackgroundResource(R.drawable.listview_item_selector);
    return convertView;
  }

  public class DealViewHolder {
    TextView nameView;
    TextView typeView;
    TextView groupView;
    TextView ownerView;
    TextView subjectView;
    TextView amountView;
    TextView createdatView;
    TextView wondateView;
    ImageView rightView;
    ImageView sync;
    View group;
    ImageView head;
    public String name;
    public String ownerId;
  }
}
