/*
 * Binds the views of DraftAdapter.ViewHolder from a draft row layout and clears them again. inject
 * asks the ButterKnife finder for each required view by id, which reports the quoted field name if
 * the id is missing, and casts it to the field's type. reset nulls all seven fields.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class DraftAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DraftAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editButton, "field 'editButton'");
    target.editButton = (Button) view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.delButton, "field 'delButton'");
    // The delete control is cast to TextView while edit and send are cast to Button, so the layout
    // must use matching widgets.
    target.delButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.sendButton, "field 'sendButton'");
    target.sendButton = (Button) view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) view;
  }

  public static void reset(DraftAdapter.ViewHolder target) {
    target.editButton = null;
    target.content = null;
    target.title = null;
    target.toolbar = null;
    target.delButton = null;
    target.sendButton = null;
    target.date = null;
  }
}
