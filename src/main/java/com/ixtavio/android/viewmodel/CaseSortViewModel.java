/*
 * Sort options for the case list: by creation time (the default) and by type. Each sort key maps
 * to a descending ORDER BY fragment.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.android.entity.SortDesc;

import java.util.ArrayList;
import java.util.List;

public  class CaseSortViewModel extends BaseSortViewModel {
    public CaseSortViewModel(Context context) {
        super(context);
    }

    @Override
    public List<SortDesc> getSort(String sortKey) {
        // A null or empty key falls back to createdat so the first option is checked. A key that
        // matches neither option leaves both unchecked.
        if(TextUtils.isEmpty(sortKey))sortKey = "createdat";
        List<SortDesc> list = new ArrayList<>();

        SortDesc spell = new SortDesc();
        spell.key = "createdat";
        spell.caption = "按时间排序";
        spell.isChecked=false;
        list.add(spell);

        //添加分类排
        SortDesc type=new SortDesc();
        type.key="type";
        type.caption="按分类排序";
        type.isChecked=false;
        list.add(type);
        for(SortDesc sortDesc : list)
        {
            // Matching ignores case and stops at the first hit, so at most one option is checked.
            if(sortDesc.key.equalsIgnoreCase(sortKey)){
                sortDesc.isChecked = true;
                break;
            }
        }

        return list;
    }

    @Override
    public String getSortSql(String sortKey) {
        // Owner and lastContact also map to columns here even though getSort does not offer them.
        // Any other key, including null, falls through to " sort_key desc" without a trailing
        // space. For example, "TYPE" gives " casestype desc ".
        if ("createdat".equalsIgnoreCase(sortKey))
        {
            sortKey = " createdat desc ";
        }
        else if ("owner".equalsIgnoreCase(sortKey))
        {
            sortKey = " ownername desc ";
        }else if ("type".equalsIgnoreCase(sortKey))
        {
            sortKey = " casestype desc ";
        }else if ("lastContact".equalsIgnoreCase(sortKey))
        {
            sortKey = " mainday desc ";
        }
        else if("type".equalsIgnoreCase(sortKey)){
            sortKey=" partytype desc ";
        }
        else
        {
            sortKey = " sort_key desc";
        }
        return sortKey;
    }
}
