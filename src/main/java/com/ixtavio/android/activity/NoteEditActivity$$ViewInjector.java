/*
 * Binds eight views of NoteEditActivity's layout to its fields by resource id, and clears them
 * again in reset. Each lookup is required, and its quoted description names the field in the error
 * raised when the id is missing.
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

public class NoteEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.NoteEditActivity target, Object source) {
    View view;
    // The view at this id must be an AttachmentControl, or the cast fails.
    view = finder.findRequiredView(source, R.id.attachmentControl, "field 'attachmentControl'");
    target.attachmentControl = (AttachmentControl) view;
    view = finder.findRequiredView(source, R.id.moreButton, "field 'moreButton'");
    target.moreButton = (Button) view;
    view = finder.findRequiredView(source, R.id.myAddress, "field 'myAddress'");
    target.myAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.location_btn, "field 'locationBtn'");
    target.locationBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.comment_at_btn, "field 'commentAtBtn'");
    target.commentAtBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.locationView, "field 'locationView'");
    // Kept as a plain View, with no cast.
    target.locationView = view;
    view = finder.findRequiredView(source, R.id.delButton, "field 'delButton'");
    target.delButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.popLayout, "field 'popLayout'");
    target.popLayout = (RelativeLayout) view;
  }

  /**
   * Nulls the same eight fields that inject sets, so the activity stops holding its views.
   */
  public static void reset(com.ixtavio.android.activity.NoteEditActivity target) {
    target.attachmentControl = null;
    target.moreButton = null;
    target.myAddress = null;
    target.locationBtn = null;
    target.commentAtBtn = null;
    target.locationView = null;
    target.delButton = null;
    target.popLayout = null;
  }
}
