package com.ixtavio.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.ContactEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详细资料：职位、公司、电话、邮箱、地址、网址、重要日期和背景，每项一行“类型：内容”
 */
public class ContactDetailView extends LinearLayout {

	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void loadData(ContactEntity entity) {
		removeAllViews();
		if (entity == null) {
			return;
		}
		addRow("职位", entity.getTitle());
		addRow("公司", entity.getCompanyname());
		addRows(entity.getPhone(), "phoneType", "phoneText");
		addRows(entity.getEmail(), "emailType", "emailText");
		addRows(entity.getAddress(), "addressType", "addressText");
		addRows(entity.getWebsites(), "websitesType", "websitesText");
		addRows(entity.getMainDay(), "mainDayOtherType", "mainDayText");
		addRow("背景", entity.getBackground());
	}

	// 字段是JSON数组，每个元素一行
	private void addRows(String json, String typeKey, String textKey) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONArray ary = new JSONArray(json);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject item = ary.getJSONObject(i);
				addRow(item.optString(typeKey), item.optString(textKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addRow(String label, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		View row = LayoutInflater.from(getContext()).inflate(
				R.layout.contact_detail_item, this, false);
		((TextView) row.findViewById(R.id.detail_label)).setText(label);
		((TextView) row.findViewById(R.id.detail_value)).setText(value);
		addView(row);
	}
}
