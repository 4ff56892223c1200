/*
 * Binds and clears the custom view's single list. inject finds the required view with id listView
 * in source and casts it to ListView; reset sets that field back to null.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class ContactCaseView$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.ContactCaseView.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(com.ixtavio.android.view.ContactCaseView.ViewHolder target) {
    target.listView = null;
  }
}
