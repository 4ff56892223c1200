/*
 * Sets the nine annotated view fields of ContactDetailActivity. inject looks up each required view
 * id in the source through the finder and casts it to the field's type; reset sets the same fields
 * back to null.
 */
package com.ixtavio.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class ContactDetailActivity$$ViewInjector {
  /**
   * Each lookup passes the field name for the error message; this must run before initUI, which
   * sets listeners on these fields.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.ContactDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detailButton, "field 'detailButton'");
    target.detailButton = (android.widget.ToggleButton) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (com.ixtavio.android.view.ContactDetailView) view;
    view = finder.findRequiredView(source, R.id.recordListButton, "field 'recordListButton'");
    target.recordListButton = (android.widget.ToggleButton) view;
    view = finder.findRequiredView(source, R.id.inCaption, "field 'inCaption'");
    target.inCaption = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.noteView, "field 'noteView'");
    target.noteView = (com.ixtavio.android.view.NoteView) view;
    view = finder.findRequiredView(source, R.id.puCaption, "field 'puCaption'");
    target.puCaption = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.cases, "field 'cases'");
    target.cases = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.dealCaption, "field 'dealCaption'");
    target.dealCaption = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.taskCaption, "field 'taskCaption'");
    target.taskCaption = (android.widget.TextView) view;
  }

  /**
   * Clears every injected reference, after which code that uses these fields would fail on null.
   */
  public static void reset(com.ixtavio.android.activity.ContactDetailActivity target) {
    target.detailButton = null;
    target.detailView = null;
    target.recordListButton = null;
    target.inCaption = null;
    target.noteView = null;
    target.puCaption = null;
    target.cases = null;
    target.dealCaption = null;
    target.taskCaption = null;
  }
}
