/*
 * Binds five views of a WorkMateListActivity to its fields by id and clears them again. inject
 * looks up each view through the given finder and casts it to the field's type, and reset sets the
 * same fields back to null.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.MyLetterListView;

public class WorkMateListActivity$$ViewInjector {
  /**
   * Every lookup is required, so a missing id ends injection with an error that names the quoted
   * field.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.WorkMateListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xListView, "field \'xListView\'");
    target.xListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.MyLetterListView01, "field \'MyLetterListView01\'");
    target.MyLetterListView01 = (MyLetterListView) view;
    // searchBar is held as a plain View, so no cast is made.
    view = finder.findRequiredView(source, R.id.s_bar, "field \'searchBar\'");
    target.searchBar = view;
    view = finder.findRequiredView(source, R.id.group, "field \'group\'");
    target.group = (TextView) view;
    view = finder.findRequiredView(source, R.id.search_button, "field \'searchEdit\'");
    target.searchEdit = (EditText) view;
  }

  public static void reset(com.ixtavio.android.activity.WorkMateListActivity target) {
    target.xListView = null;
    target.MyLetterListView01 = null;
    target.searchBar = null;
    target.group = null;
    target.searchEdit = null;
  }
}
