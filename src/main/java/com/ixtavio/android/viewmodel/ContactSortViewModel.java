/*
 * Supplies the contact list's sort choices and maps a chosen key to an ORDER BY fragment. getSort
 * builds five fixed SortDesc entries and checks the one whose key equals the given key, ignoring
 * case; an empty key defaults to spell. getSortSql turns the same keys into SQL and falls back to
 * the spell ordering for any other key, including null.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.android.entity.SortDesc;

import java.util.ArrayList;
import java.util.List;

public class ContactSortViewModel extends BaseSortViewModel {
	public ContactSortViewModel(Context context){
		super(context);
	}

	@Override
	public List<SortDesc> getSort(String sortKey){
		if(TextUtils.isEmpty(sortKey)){
			sortKey ="spell";
		}
		List<SortDesc> list=new ArrayList<SortDesc>();
		SortDesc spell=new SortDesc();
		spell.key ="spell";
		spell.caption ="按字母排序";
		spell.isChecked=false;
		list.add(spell);
		SortDesc lastAdd=new SortDesc();
		lastAdd.key="lastAdd";
		lastAdd.caption="按最近添加";
		lastAdd.isChecked=false;
		list.add(lastAdd);
		SortDesc lastModify=new SortDesc();
		lastModify.key="lastModify";
		lastModify.caption="按最近修改";
		lastModify.isChecked=false;
		list.add(lastModify);
		SortDesc lastContact=new SortDesc();
		lastContact.key="lastContact";
		lastContact.caption="按最近联系";
		lastContact.isChecked=false;
		list.add(lastContact);
		SortDesc type=new SortDesc();
		type .key="type";
		type .caption="按分类排序";
		type .isChecked=false;
		list.add(type);
		// The loop stops at the first match. A non-empty key that matches no entry leaves all five
		// unchecked, even though getSortSql would still sort by spell for it.
		for (SortDesc sortDesc : list) {
			if (sortDesc.key.equalsIgnoreCase(sortKey)) {
				sortDesc.isChecked=true;
				break;
			}
		}
		return list;
	}

	@Override
	public String getSortSql(String orderTag) {
		String sqlByOrder;
		if ("spell".equalsIgnoreCase(orderTag)) {
			// The alphabetical order runs A to Z, as the lists' letter index does.
			sqlByOrder = " sort_key COLLATE NOCASE asc ";
		} else if ("lastAdd".equalsIgnoreCase(orderTag)) {
			// The four non-spell orders all run descending, so the newest dates or the largest
			// values come first.
			sqlByOrder = " createdat desc ";
		} else if ("lastModify".equalsIgnoreCase(orderTag)) {
			sqlByOrder = " updatedat desc ";
		}else if ("lastContact".equalsIgnoreCase(orderTag)) {
			sqlByOrder = " mainday desc ";
		}else if ("type".equalsIgnoreCase(orderTag)) {
			sqlByOrder = " partytype desc ";
		}else {
			sqlByOrder = " sort_key COLLATE NOCASE asc ";
		}
		return sqlByOrder;
	}
}
