/*
 * Binds the filter popup's two lists, three buttons and toolbar into FilterDialog.ViewHolder, and
 * reset nulls the same six fields. FilterDialog's constructor calls inject through ButterKnife
 * right after inflating the layout. It then sets adapters and click listeners on these fields, so
 * every id must exist in that layout.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class FilterDialog$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.FilterDialog.ViewHolder target, Object source) {
    View view;
    // Each lookup fails with the quoted field name in its message when the id is absent, stopping
    // binding at that field.
    view = finder.findRequiredView(source, R.id.groupList, "field 'groupList'");
    target.groupList = (ListView) view;
    view = finder.findRequiredView(source, R.id.okButton, "field 'okButton'");
    target.okButton = (Button) view;
    view = finder.findRequiredView(source, R.id.itemList, "field 'itemList'");
    target.itemList = (ListView) view;
    view = finder.findRequiredView(source, R.id.resetButton, "field 'resetButton'");
    target.resetButton = (Button) view;
    view = finder.findRequiredView(source, R.id.tagButton, "field 'tagButton'");
    target.tagButton = (Button) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (RelativeLayout) view;
  }

  public static void reset(com.ixtavio.android.view.FilterDialog.ViewHolder target) {
    target.groupList = null;
    target.okButton = null;
    target.itemList = null;
    target.resetButton = null;
    target.tagButton = null;
    target.toolbar = null;
  }
}
