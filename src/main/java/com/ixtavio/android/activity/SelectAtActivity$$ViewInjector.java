/*
 * Binds the six annotated view fields of SelectAtActivity and clears them again. inject is reached
 * through ButterKnife.inject(this) in onCreate. It looks up each id in source and casts the view
 * to the field's type. findRequiredView reports the quoted field name when an id has no view.
 */
package com.ixtavio.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.viewpagerindicator.TabPageIndicator;

public class SelectAtActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SelectAtActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.task_down_icon, "field 'taskDownIcon'");
    target.taskDownIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.tab, "field 'tab'");
    target.tab = (TabPageIndicator) view;
  }

  /**
   * Sets every bound field back to null, so the activity keeps no references to its views.
   */
  public static void reset(SelectAtActivity target) {
    target.headerTitle = null;
    target.pager = null;
    target.taskDownIcon = null;
    target.headerLeftBtn = null;
    target.headerRightBtn = null;
    target.tab = null;
  }
}
