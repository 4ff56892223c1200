/*
 * Builds the sort choices shown for deals and turns a chosen sort key into a descending SQL
 * ordering fragment. getSort offers two options, time and owner, and checks the one whose key
 * matches the current sort. getSortSql accepts more keys than getSort offers.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.android.entity.SortDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易排序辅助类
 *
 */
public class DealSortViewModel extends BaseSortViewModel {

    public DealSortViewModel(Context context) {
        super(context);
    }

    @Override
    public List<SortDesc> getSort(String currentSort) {
        // A null or empty key falls back to "createdat", so the time option is checked when no
        // sort has been chosen yet.
        if (TextUtils.isEmpty(currentSort)) {
            currentSort = "createdat";
        }
        List<SortDesc> list = new ArrayList<>();

        SortDesc spell = new SortDesc();
        spell.key = "createdat";
        spell.caption = "按时间排序";
        spell.isChecked = false;
        list.add(spell);

        SortDesc lastAdd = new SortDesc();
        lastAdd.key = "owner";
        lastAdd.caption = "按负责人排序";
        lastAdd.isChecked = false;
        list.add(lastAdd);

        // Keys are compared ignoring case. A key that matches neither option returns the list with
        // nothing checked.
        for (SortDesc sort : list) {
            if (sort.key.equalsIgnoreCase(currentSort)) {
                sort.isChecked = true;
                break;
            }
        }
        return list;
    }

    @Override
    public String getSortSql(String sortKey) {
        String sql;
        // A null or unknown key matches no branch and falls through to " sort_key desc", so every
        // call yields some descending clause.
        if ("createdat".equalsIgnoreCase(sortKey)) {
            sql = " createdat desc ";
        } else if ("owner".equalsIgnoreCase(sortKey)) {
            sql = " ownername desc ";
        } else if ("lastModify".equalsIgnoreCase(sortKey)) {
            sql = " updatedat desc ";
        } else if ("lastContact".equalsIgnoreCase(sortKey)) {
            sql = " mainday desc ";
        } else if ("type".equalsIgnoreCase(sortKey)) {
            sql = " partytype desc ";
        } else {
            sql = " sort_key desc";
        }
        return sql;
    }
}
