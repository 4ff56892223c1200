/*
 * Fills SubProductListActivity's four view fields by resource id, and clears them again in reset.
 * ButterKnife.inject(this) in onCreate leads here. Each lookup carries the field's name, so a
 * missing id is reported by that name, and each found view is cast to its field's declared type.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SubProductListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubProductListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    // The cast assumes the layout declares this id as a Button; a different widget type fails
    // here.
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.body, "field 'bodyView'");
    target.bodyView = (LinearLayout) view;
  }

  /**
   * Nulls every bound field so the activity stops holding its views.
   */
  public static void reset(SubProductListActivity target) {
    target.headerLeftBtn = null;
    target.headerRightBtn = null;
    target.headerTitle = null;
    target.bodyView = null;
  }
}
