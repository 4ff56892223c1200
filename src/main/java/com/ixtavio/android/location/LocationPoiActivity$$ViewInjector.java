/*
 * Fills the three header fields of LocationPoiActivity from the source view by id.
 * findRequiredView fails with the quoted field name if a view is missing. reset sets the same
 * three fields back to null.
 */
package com.ixtavio.android.location;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

// Generated code from Butter Knife. Do not modify!
public class LocationPoiActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.location.LocationPoiActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
  }

  public static void reset(com.ixtavio.android.location.LocationPoiActivity target) {
    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.headerRightBtn = null;
  }
}
