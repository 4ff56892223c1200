/*
 * Binds the sortList ListView of a SortDialog.ViewHolder from a source by id, and reset clears
 * that single field.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SortDialog$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.SortDialog.ViewHolder target, Object source) {
    View view;
    // Throws when R.id.sortList is missing from the inflated layout.
    view = finder.findRequiredView(source, R.id.sortList, "field 'sortList'");
    target.sortList = (ListView) view;
  }

  public static void reset(com.ixtavio.android.view.SortDialog.ViewHolder target) {
    target.sortList = null;
  }
}
