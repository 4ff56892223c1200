/*
 * Turns a list of MenuItem objects into menu rows. Each new row is inflated from menu_list_item,
 * and recycled rows are reused through a holder stored as the view's tag. Every row shows the
 * item's drawable and text. The item's id decides whether the row also gets a count badge and a
 * split line. setNoticeCount changes the list in place and asks the list view to redraw.
 */
package com.ixtavio.android.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.android.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private List<MenuItem> viewItems;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so later changes to it show up once notifyDataSetChanged is
	 * called.
	 */
	public MenuAdapter(Activity context, List<MenuItem> viewItems) {
		this.viewItems = viewItems;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return viewItems.size();
	}

	@Override
	public Object getItem(int position) {
		return viewItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id, not its position; the same ids drive the badge and split-line
		// choices in getView.
		return viewItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemHolder viewHolder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in the holder, which lets later calls skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_list_item, null);
			viewHolder = new ViewItemHolder();
			viewHolder.pLayout = (RelativeLayout) convertView.findViewById(R.id.p_layout);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_nav);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.item_title);
			viewHolder.clueNum = (TextView) convertView.findViewById(R.id.clueNum);
			viewHolder.splitLine = convertView.findViewById(R.id.splitLine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewItemHolder) convertView.getTag();
		}

		MenuItem viewItem = viewItems.get(position);
		if (viewItem != null) {
			viewHolder.iconView.setBackgroundResource(viewItem.getDrawableId());
			viewHolder.textView.setText(viewItem.getText());
			if(viewItem.getId() == 1){
				if(viewItem.getClueNum() != null && viewItem.getClueNum() > 0){
					viewHolder.clueNum.setVisibility(View.VISIBLE);
					// Counts above 99 show as "99", so 150 displays as "99"; a null or
					// non-positive count hides the badge instead.
					if(viewItem.getClueNum() > 99){
						viewHolder.clueNum.setText("99");
					}else{
						viewHolder.clueNum.setText(String.valueOf(viewItem.getClueNum()));
					}
				}else{
					viewHolder.clueNum.setVisibility(View.GONE);
				}
			}else{
					viewHolder.clueNum.setVisibility(View.GONE);
			}
			viewHolder.pLayout.setBackgroundResource(R.drawable.menu_list_item_bg);
		}
		// Items with id 1, 7 or 9 show the split line. Other rows use INVISIBLE, which still
		// reserves the line's space, unlike GONE.
		if (viewItem.getId() == 1 || viewItem.getId() == 7 || viewItem.getId() == 9) {
			viewHolder.splitLine.setVisibility(View.VISIBLE);
		} else {
			viewHolder.splitLine.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Writes the count on the item whose id is 1, the only one that shows a badge.
	 */
	public void setNoticeCount(Integer noticeCount){
		for (MenuItem item : viewItems) {
			if (item.getId() == 1) {
				item.setClueNum(noticeCount);
			}
		}
		notifyDataSetChanged();
	}

	private class ViewItemHolder {
		RelativeLayout pLayout;
		ImageView iconView;
		TextView textView;
		TextView clueNum;
		View splitLine;
	}
}
