/*
 * Binds SubDealActivity's header widgets and its SubDealView body. inject finds each required id
 * in the source through the Finder and casts it to the field's type, and reset nulls the same four
 * fields. The body cast needs the layout's body element to be a SubDealView, so the layout and
 * this class must change together.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.SubDealView;

public class SubDealActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.SubDealActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = (com.ixtavio.android.view.SubDealView) view;
  }

  /**
   * Clears every field that inject sets, so none of the widgets stays referenced.
   */
  public static void reset(SubDealActivity target) {
    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.headerRightBtn = null;
    target.body = null;
  }
}
