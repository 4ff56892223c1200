/*
 * Sets the activity's annotated view fields from the inflated layout: ButterKnife.inject, called
 * in onCreate after setContentView, hands the activity in as the source. Each field is looked up
 * by its id with findRequiredView, so a layout without one of these ids makes injection fail.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SubPartyListActivity$$ViewInjector {
  /**
   * The string passed with each id names the field and appears in the error when that view is not
   * found.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.SubPartyListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.body, "field 'bodyView'");
    target.bodyView = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.emptyAdd, "field 'emptyAdd'");
    target.emptyAdd = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.emptyCaption, "field 'emptyCaption'");
    target.emptyCaption = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = (android.widget.RelativeLayout) view;
  }

  /**
   * Clears exactly the fields that inject sets, so the activity no longer holds those views.
   */
  public static void reset(com.ixtavio.android.activity.SubPartyListActivity target) {
    target.headerTitle = null;
    target.bodyView = null;
    target.emptyAdd = null;
    target.headerRightBtn = null;
    target.headerLeftBtn = null;
    target.emptyCaption = null;
    target.emptyView = null;
  }
}
