/*
 * Fills the activity's seven @InjectView fields by looking up views by id in the inflated layout,
 * and nulls them again in reset. ButterKnife.inject(this) in onCreate reaches inject, so the
 * layout must be set first.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class CasePartyListActivity$$ViewInjector {
  /**
   * findRequiredView throws, naming the field in its message, if an id is missing; each cast must
   * match that view's type in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final CasePartyListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.body, "field 'bodyView'");
    target.bodyView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.emptyAdd, "field 'emptyAdd'");
    target.emptyAdd = (Button) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.emptyCaption, "field 'emptyCaption'");
    target.emptyCaption = (TextView) view;
  }

  /**
   * Drops every view reference so the activity no longer holds its views.
   */
  public static void reset(CasePartyListActivity target) {
    target.bodyView = null;
    target.headerRightBtn = null;
    target.emptyView = null;
    target.headerTitle = null;
    target.emptyAdd = null;
    target.headerLeftBtn = null;
    target.emptyCaption = null;
  }
}
