/*
 * Binds SubCaseListActivity's annotated view fields. inject looks up each id in the source through
 * the Finder and casts it to the field's type, and reset sets the same fields back to null.
 * findRequiredView uses the quoted field name in the error it raises when a view is missing, so
 * inject must run after the content view is set. Every field set in inject needs a matching line
 * in reset.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SubCaseListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.SubCaseListActivity target, Object source) {
    View view;
    // Each cast must match the widget type declared in the layout; a mismatch fails with
    // ClassCastException.
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.emptyCaption, "field 'emptyCaption'");
    target.emptyCaption = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.emptyAdd, "field 'emptyAdd'");
    target.emptyAdd = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.body, "field 'bodyView'");
    target.bodyView = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (android.widget.Button) view;
  }

  /**
   * Drops the widget references so they are no longer held through the activity.
   */
  public static void reset(SubCaseListActivity target) {
    target.emptyView = null;
    target.emptyCaption = null;
    target.headerRightBtn = null;
    target.emptyAdd = null;
    target.headerTitle = null;
    target.bodyView = null;
    target.headerLeftBtn = null;
  }
}
