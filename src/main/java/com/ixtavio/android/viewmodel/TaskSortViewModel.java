/*
 * Supplies the task list's sort choices and maps a chosen key to an ORDER BY fragment, each
 * sorting in descending order. getSort offers time, type and owner and checks the one matching the
 * saved key, defaulting to time when none is saved.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.android.entity.SortDesc;

import java.util.ArrayList;
import java.util.List;

public class TaskSortViewModel extends BaseSortViewModel {
    public TaskSortViewModel(Context context) {
        super(context);
    }

    @Override
    public List<SortDesc> getSort(String sort) {

        if (TextUtils.isEmpty(sort)) {
            sort = "time";
        }

        List<SortDesc> list = new ArrayList<>();
        SortDesc timeDesc = new SortDesc();
        timeDesc.key = "time";
        timeDesc.caption = "按时间先后";
        timeDesc.isChecked = false;
        list.add(timeDesc);

        SortDesc typeDesc = new SortDesc();
        typeDesc.key = "type";
        typeDesc.caption = "按分类排序";
        typeDesc.isChecked = false;
        list.add(typeDesc);


        SortDesc ownerDesc = new SortDesc();
        ownerDesc.key = "owner";
        ownerDesc.caption = "按负责人";
        ownerDesc.isChecked = false;
        list.add(ownerDesc);

        // Only the first case-insensitive match is checked. An unknown key leaves every entry
        // unchecked.
        for (SortDesc sortDesc : list) {
            if (sortDesc.key.equalsIgnoreCase(sort)) {
                sortDesc.isChecked = true;
                break;
            }
        }
        return list;
    }

    @Override
    public String getSortSql(String key) {
        String sort = "";
        // The process key is accepted here even though getSort does not offer it. A null or
        // unrecognised key falls back to updatedat desc; for example, the key Owner gives
        // ownerName desc.
        if ("time".equalsIgnoreCase(key)) {
            sort = " dueat desc ";
        } else if ("process".equalsIgnoreCase(key)) {
            sort = " status desc ";
        } else if ("type".equalsIgnoreCase(key)) {
            sort = " tasktype desc ";
        } else if ("owner".equalsIgnoreCase(key)) {
            sort = " ownerName desc ";
        } else {
            sort = " updatedat desc";
        }
        return sort;
    }
}
