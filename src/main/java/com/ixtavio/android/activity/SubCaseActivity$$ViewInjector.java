/*
 * Binds the four annotated views of SubCaseActivity. inject, reached through
 * ButterKnife.inject(this) in onCreate, finds each id in source and casts it to the field's type.
 * It reports the quoted field name when an id has no view. reset sets the same four fields back to
 * null.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.ContactCaseView;

public class SubCaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SubCaseActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = (ContactCaseView) view;
  }

  public static void reset(SubCaseActivity target) {
    target.headerLeftBtn = null;
    target.headerTitle = null;
    target.headerRightBtn = null;
    target.body = null;
  }
}
