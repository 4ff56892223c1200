/*
 * Binds the comment edit screen's layout views onto CommentEditActivity's annotated fields. inject
 * looks up each required view id in the source and casts it to the field's type, and reset nulls
 * the same five fields so the activity no longer holds the views.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.AttachmentControl;

public class CommentEditActivity$$ViewInjector {
  /**
   * A required lookup fails here when an id is missing, so a field is never silently left null;
   * each cast must match the widget type in the layout.
   */
  public static void inject(final ButterKnife.Finder finder, final CommentEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.attachmentControl, "field 'attachmentControl'");
    target.attachmentControl = (AttachmentControl) view;
    view = finder.findRequiredView(source, R.id.delButton, "field 'delButton'");
    target.delButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.select_at, "field 'selectAt'");
    target.selectAt = (Button) view;
    view = finder.findRequiredView(source, R.id.myAddress, "field 'myAddress'");
    target.myAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.locationView, "field 'locationView'");
    target.locationView = (RelativeLayout) view;
  }

  public static void reset(CommentEditActivity target) {
    target.attachmentControl = null;
    target.delButton = null;
    target.selectAt = null;
    target.myAddress = null;
    target.locationView = null;
  }
}
