/*
 * Binds the login screen's three header views to the activity's fields and clears them again.
 * inject looks up each view by id through the finder, which fails using the quoted field name if
 * the view is absent, and casts it; reset sets the same fields back to null.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    // The cast throws if the view under this id is not a Button.
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
  }

  public static void reset(com.ixtavio.android.activity.LoginActivity target) {
    target.headerLeftBtn = null;
    target.headerTitle = null;
    target.headerRightBtn = null;
  }
}
