/*
 * Binds the holder's single list field to the view with id listView found in source, and reset
 * sets that field back to null. A missing id makes the required lookup fail.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

// Generated code from Butter Knife. Do not modify!
public class SubDealView$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.SubDealView.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(com.ixtavio.android.view.SubDealView.ViewHolder target) {
    target.listView = null;
  }
}
