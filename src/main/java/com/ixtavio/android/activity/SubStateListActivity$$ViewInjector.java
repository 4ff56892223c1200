/*
 * Binds SubStateListActivity's seven view fields by resource id and nulls them again in reset. The
 * lookups run in a different order from the field declarations. That does not matter, because each
 * binding is independent and only needs its id present in the layout. A missing id is reported
 * with the quoted field name, and each view is cast to its field's type.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SubStateListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubStateListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.body, "field 'bodyView'");
    target.bodyView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.emptyCaption, "field 'emptyCaption'");
    target.emptyCaption = (TextView) view;
    view = finder.findRequiredView(source, R.id.emptyAdd, "field 'emptyAdd'");
    target.emptyAdd = (Button) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // Cast to RelativeLayout, so the layout's emptyView must be that type for the show and hide
    // calls in loadStateListData to work.
    target.emptyView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
  }

  /**
   * Clears every bound reference, including the empty placeholder views, so none outlive the
   * activity.
   */
  public static void reset(SubStateListActivity target) {
    target.bodyView = null;
    target.headerLeftBtn = null;
    target.headerTitle = null;
    target.emptyCaption = null;
    target.emptyAdd = null;
    target.emptyView = null;
    target.headerRightBtn = null;
  }
}
