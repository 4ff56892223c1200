package com.ixtavio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.UserDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户联系方式列表：每行“类型：内容”，如“电话：13800000000”
 */
public class WorkMateDetailAdapter extends BaseAdapter {
	private Context context;
	private List<UserDetailInfo> mDataList = new ArrayList<UserDetailInfo>();

	public WorkMateDetailAdapter(Context context) {
		this.context = context;
	}

	public void setDataList(List<UserDetailInfo> list) {
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.work_mate_detail_item, parent, false);
		}
		UserDetailInfo info = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.contactInfoType)).setText(info.contactInfoType);
		((TextView) convertView.findViewById(R.id.contactInfoText)).setText(info.contactInfoText);
		return convertView;
	}
}
