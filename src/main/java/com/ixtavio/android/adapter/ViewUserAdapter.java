/*
 * Shows a list of UserData as contact rows grouped under letter headers, each with a name, a
 * title, an avatar and a call button. setDataList copies the list and rebuilds three section maps,
 * which the section and position lookups read. getView uses those lookups to show the header text
 * only on the first row of each section. Tapping the call button turns that row's phones and email
 * into a Contact and opens the call dialog for it.
 */
package com.ixtavio.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixtavio.android.R;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.entity.contact.Contact;
import com.ixtavio.android.entity.contact.EmailEntity;
import com.ixtavio.android.entity.contact.PhoneEntity;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息展示
 * 
 */
public class ViewUserAdapter extends BaseAdapter{
	private Context context;

	private List<UserData> mDataList = new ArrayList<UserData>();
	/**
	 * Image options that use the contact icon as the placeholder for empty, failing and loading
	 * images, with memory caching, view reset before loading and power-of-two downsampling.
	 */
	private DisplayImageOptions mOptions;
	private LayoutInflater inflater;
	/**
	 * Section maps are rebuilt by setDataList, one section per first pinyin letter in list order.
	 */
	private final Map<Integer, String> sectionsKey = new HashMap<Integer, String>();

	/**
	 * Maps each row position to its section index.
	 */
	private final Map<Integer, Integer> sectionsPosition = new HashMap<Integer, Integer>();

	/**
	 * Maps each section index to the position of its first row.
	 */
	private final Map<Integer, Integer> positionSections = new HashMap<Integer, Integer>();


	public ViewUserAdapter(Context context) {
		this.context = context;
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.contact_icon)
				.showImageOnFail(R.drawable.contact_icon)
				.showImageOnLoading(R.drawable.contact_icon).cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}
	
	public void setDataList(List<UserData> list) {
		mDataList.clear();
		mDataList.addAll(list);
		sectionsKey.clear();
		sectionsPosition.clear();
		positionSections.clear();
		for (int position = 0; position < mDataList.size(); position++) {
			String pinyin = mDataList.get(position).pinyin;
			// The first pinyin letter is the group key, as the list is sorted by pinyin; rows with
			// no name all share the empty key.
			String theGroup = TextUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1);
			if (!sectionsKey.containsValue(theGroup)) {
				int index = sectionsKey.size();
				sectionsKey.put(index, theGroup);
				positionSections.put(index, position);
			}
			// Each row joins the most recently opened section, so rows with the same letter must
			// be adjacent. Example: pinyins "an", "bo", "bu", "chen" give sections a, b and c
			// starting at rows 0, 1 and 3, and rows 0 to 3 map to sections 0, 1, 1 and 2.
			sectionsPosition.put(position, sectionsKey.size() - 1);
		}
		notifyDataSetChanged();
	}
	
	public String getSectionName(int section){
		return sectionsKey.size() == 0 ? "" : sectionsKey.get(section);
		
	}

	/**
	 * Returns 0 when there are no sections, and clamps a section index past the end to the first
	 * row of the last section.
	 */
	public int getPositionForSection(int section) {
		return positionSections.size() ==0 ? 0 
				: section >= positionSections.size() ? positionSections.get(positionSections.size()-1) 
				: positionSections.get(section);
	}

	public int getSectionForPosition(int position) {
		return sectionsPosition.size() ==0 ? 0
				: sectionsPosition.get(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_user_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserData userData = mDataList.get(position);
		String name = "";
		if (!TextUtils.isEmpty(userData.realName)) {
			name = userData.realName;
		}
		holder.name.setText(name);
		String strPostion = userData.title; 
		holder.position.setText(strPostion);
		IxtaVioUtil.showUserHead(userData.userFace, holder.head);
		int section = getSectionForPosition(position);
		holder.group.setText(getSectionName(section));
		// The header shows only when this row is the first row of its section; in the example
		// above, row 2 ("bu") hides it because section 1 starts at row 1.
		holder.group.setVisibility(position != getPositionForSection(section) ? View.GONE : View.VISIBLE );

		// A new listener is set on every bind so that a recycled call button acts on the current
		// row's user.
		holder.call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Contact contact = new Contact();
				contact.name = userData.name;
				contact.phoneList = new ArrayList<PhoneEntity>();
				PhoneEntity phoneEntity = null;
				// Each phone string becomes one PhoneEntity; when the user has no phone list the
				// contact keeps an empty list, and an email list is created only for a non-empty
				// email.
				if (userData.phoneList != null) {
					contact.phoneList = new ArrayList<PhoneEntity>();
					for(String phone : userData.phoneList){
						phoneEntity = new PhoneEntity();
						phoneEntity.phoneText = phone;
						contact.phoneList.add(phoneEntity);
					}
				}
				if(!TextUtils.isEmpty(userData.email)){
					contact.emailList = new ArrayList<EmailEntity>();
					EmailEntity emailEntity = new EmailEntity();
					emailEntity.emailText = userData.email;
					contact.emailList.add(emailEntity);
				}
				IxtaVioUtil.showCallDialog(context, contact);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		@InjectView(R.id.call)
		ImageView call;

		@InjectView(R.id.name)
		TextView name;

		@InjectView(R.id.group)
		TextView group;

		@InjectView(R.id.position)
		TextView position;

		@InjectView(R.id.head)
		ImageView head;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
