/*
 * Shows users as rows of a name and a checkbox, keeping each user's checked state in its UserData
 * so the state survives row recycling. getSelectList then turns the checked users into AtInfo
 * entries for the caller.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.entity.UserData;

import java.util.ArrayList;
import java.util.List;

public class SelectUserAdapter extends BaseAdapter {
	private List<UserData> mDataList = new ArrayList<UserData>();
	private Context context;
	private LayoutInflater inflater;
	public SelectUserAdapter(Context context){
		this.context = context;
	}
	/**
	 * Copies the list, but the UserData objects themselves are shared, so their isSelect flags are
	 * the caller's too.
	 */
	public void setDataList(List<UserData> list){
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_user_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final UserData userData = mDataList.get(position);
		// A null or empty real name shows as blank text.
		String realName = "";
		if(!TextUtils.isEmpty(userData.realName)){
			realName = userData.realName;
		}
		holder.name.setText(realName);
		holder.checked.setChecked(userData.isSelect);
		// The listener needs a final reference, and holder is assigned more than once.
		final ViewHolder checkedHolder = holder;
		holder.checked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked gives the new
				// state. It is copied into the user and the list rebinds.
				userData.isSelect = checkedHolder.checked.isChecked();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * 返回选中的值
	 * @param style 样式
	 */
	public List<AtInfo> getSelectList(int style){
		// Walks the users in list order and keeps the checked ones, each tagged with the given
		// style. The id and the raw realName are copied, so a null name stays null, and no checked
		// users yields an empty list.
		List<AtInfo> list = new ArrayList<AtInfo>();
		for(UserData userData : mDataList){
			if(userData.isSelect){
				AtInfo atInfo = new AtInfo();
				atInfo.id = userData.userId;
				atInfo.name = userData.realName;
				atInfo.style = style;
				list.add(atInfo);
			}
		}
		return list;
	}
	
	static class ViewHolder {

		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.checked)
		CheckBox checked;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
