/*
 * Offers three sort choices for the activity list and maps a chosen key to an ORDER BY fragment;
 * every fragment sorts descending.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.android.entity.SortDesc;

import java.util.ArrayList;
import java.util.List;

public class ActionSortViewModel extends BaseSortViewModel {

	public ActionSortViewModel(Context context) {
		super(context);
	}

	@Override
	public List<SortDesc> getSort(String key) {
		List<SortDesc> list = null;
		// A null or empty key selects "time". Matching ignores case and stops at the first hit, so
		// an unknown key leaves every entry unchecked.
		if (TextUtils.isEmpty(key)) {
			key = "time";
		}
		list = new ArrayList<SortDesc>();
		// 按照时间
		SortDesc updateSort = new SortDesc();
		updateSort.key = "time";
		updateSort.caption = "按时间排序";
		updateSort.isChecked = false;
		list.add(updateSort);
		// 按照业务分类
		SortDesc createSort = new SortDesc();
		createSort.key = "type";
		createSort.caption = "按业务分类排序";
		createSort.isChecked = false;
		list.add(createSort);
		// 按记录人
		SortDesc companySort = new SortDesc();
		companySort.key = "owner";
		companySort.caption = "按记录人排序";
		companySort.isChecked = false;
		list.add(companySort);
		// 选中当前
		for (SortDesc sortDesc : list) {
			if (sortDesc.key.equalsIgnoreCase(key)) {
				sortDesc.isChecked = true;
				break;
			}
		}
		return list;
	}

	@Override
	public String getSortSql(String key) {
		String sql;
		// 按照时间
		if ("time".equalsIgnoreCase(key)) {
			sql = " activitydate desc ";
		// 按照业务分类
		} else if ("type".equalsIgnoreCase(key)) {
			sql = " activitytype desc ";
		// 按记录人
		} else if ("owner".equalsIgnoreCase(key)) {
			sql = " ownername desc ";
		// 默认
		} else {
			sql = " activitydate desc";
		}
		return sql;
	}
}
