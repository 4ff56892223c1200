/*
 * Base for sort choices. Subclasses turn a sort key into SortDesc options for display and into an
 * ORDER BY fragment, and addClickItem stores a listener for the chosen key.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;

import com.ixtavio.android.entity.SortDesc;

import java.util.List;

public abstract class BaseSortViewModel
{
    public Context context;

    public BaseSortViewModel(Context context) {
        this.context = context;
    }

    public List<SortDesc> getSort(String sortKey)
    {
        return null;
    }

    /**
     * Holds only the last listener passed to addClickItem and stays null until one is set.
     */
    protected BaseSortViewModel.ClickItem clickItem;

    public void addClickItem(BaseSortViewModel.ClickItem item){
        clickItem = item;
    }

    public  interface ClickItem{
        void onSelect(String key);
    }

    public  String getSortSql(String sortKey)
    {
        return null;
    }
}
