/*
 * Binds the views of ViewUserListActivity. inject looks up each required view by id in the given
 * source through the ButterKnife finder, casts it to its field's type and stores it in the
 * matching field. reset sets all five fields back to null. findRequiredView fails for a missing
 * id, using the description string to name the field.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.MyLetterListView;

public class ViewUserListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.ViewUserListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchEdit'");
    target.searchEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.s_bar, "field 'searchBar'");
    target.searchBar = view;
    view = finder.findRequiredView(source, R.id.xListView, "field 'xListView'");
    target.xListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.MyLetterListView01, "field 'MyLetterListView01'");
    target.MyLetterListView01 = (MyLetterListView) view;
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.group = (TextView) view;
  }

  public static void reset(com.ixtavio.android.activity.ViewUserListActivity target) {
    target.searchEdit = null;
    target.searchBar = null;
    target.xListView = null;
    target.MyLetterListView01 = null;
    target.group = null;
  }
}
