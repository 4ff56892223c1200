/*
 * Sort options for the company list: by time (the default), by business type and by record owner.
 * Each maps to a descending ORDER BY on activitydate, activitytype or ownername.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.android.entity.SortDesc;

import java.util.ArrayList;
import java.util.List;

public class CompanySortViewModel extends BaseSortViewModel {
    public CompanySortViewModel(Context context) {
        super(context);
    }

    @Override
    public List<SortDesc> getSort(String sortKey) {
        // A null or empty key falls back to time. A key matching none of the three options leaves
        // every option unchecked.
        if(TextUtils.isEmpty(sortKey))sortKey = "time";
        List<SortDesc> list = new ArrayList<>();

        SortDesc updateSort = new SortDesc();
        updateSort.key = "time";
        updateSort.caption = "按时间排序";
        updateSort.isChecked=false;
        list.add(updateSort);

        //添加分类排
        SortDesc createSort=new SortDesc();
        createSort.key="type";
        createSort.caption="按业务分类排序";
        createSort.isChecked=false;
        list.add(createSort);


        //添加记录人排
        SortDesc companySort=new SortDesc();
        companySort.key="owner";
        companySort.caption="按记录人排序";
        companySort.isChecked=false;

        list.add(companySort);
        for(SortDesc sortDesc : list)
        {
            // Matching ignores case, so a stored "TIME" still checks the time option, and the loop
            // stops at the first hit.
            if(sortDesc.key.equalsIgnoreCase(sortKey)){
                sortDesc.isChecked = true;
                break;
            }
        }

        return list;
    }

    @Override
    public String getSortSql(String sortKey) {
        // Unknown or null keys fall back to the same activitydate ordering as time, but without
        // the trailing space. For example, "Owner" gives " ownername desc ".
        if ("time".equalsIgnoreCase(sortKey))
        {
            sortKey = " activitydate desc ";
        }
        else if ("type".equalsIgnoreCase(sortKey))
        {
            sortKey = " activitytype desc ";
        }
        else if ("owner".equalsIgnoreCase(sortKey))
        {
            sortKey = " ownername desc ";
        }
        else
        {
            sortKey = " activitydate desc";
        }
        return sortKey;
    }
}
