/*
 * Binds SubTaskListActivity's header buttons, title and task list view by resource id, and nulls
 * them in reset. Each lookup names its field for error reporting, and each view is cast to its
 * field's type.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.SubTasklView;

public class SubTaskListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubTaskListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    // The layout's body id must be a SubTasklView, because the activity calls loadData on it.
    target.body = (SubTasklView) view;
  }

  public static void reset(SubTaskListActivity target) {
    target.headerLeftBtn = null;
    target.headerTitle = null;
    target.headerRightBtn = null;
    target.body = null;
  }
}
