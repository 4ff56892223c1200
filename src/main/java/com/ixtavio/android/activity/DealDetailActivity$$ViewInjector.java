/*
 * Binds DealDetailActivity's annotated fields to views in its layout. inject looks up each id
 * through the ButterKnife Finder on the given source and assigns it to the matching
 * package-visible field; findRequiredView fails with the given field description if a view is
 * missing. reset sets every one of these fields back to null.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.NoteView;

public class DealDetailActivity$$ViewInjector {
  /**
   * Called by ButterKnife.inject(this) in onCreate, before initUI attaches listeners to these
   * fields. The casts must match the declared field types.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.DealDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact, "field 'contact'");
    target.contact = (TextView) view;
    view = finder.findRequiredView(source, R.id.dealproduct_edit, "field 'dealproductedit'");
    target.dealproductedit = (TextView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = view;
    view = finder.findRequiredView(source, R.id.task, "field 'task'");
    target.task = (TextView) view;
    view = finder.findRequiredView(source, R.id.noteView, "field 'noteView'");
    target.noteView = (NoteView) view;
    view = finder.findRequiredView(source, R.id.recordListButton, "field 'recordListButton'");
    target.recordListButton = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.productCount, "field 'productCount'");
    target.productCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.detailButton, "field 'detailButton'");
    target.detailButton = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.changeState, "field 'changeState'");
    target.changeState = (TextView) view;
    view = finder.findRequiredView(source, R.id.productList, "field 'productList'");
    target.productList = (LinearLayout) view;
  }

  /**
   * After reset, the handlers that use these fields can no longer be attached until inject runs
   * again.
   */
  public static void reset(com.ixtavio.android.activity.DealDetailActivity target) {
    target.contact = null;
    target.dealproductedit = null;
    target.detailView = null;
    target.task = null;
    target.noteView = null;
    target.recordListButton = null;
    target.productCount = null;
    target.detailButton = null;
    target.changeState = null;
    target.productList = null;
  }
}
