/*
 * Binds four view fields of TaskCommentEditActivity by looking up each layout id through
 * ButterKnife's finder and casting the view to the field's type; reset clears the same fields
 * again.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.AttachmentControl;

public class TaskCommentEditActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from the layout, so the activity's layout must
   * contain all four ids, and each view must match the cast that follows its lookup.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.TaskCommentEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.attachmentControl, "field 'attachmentControl'");
    target.attachmentControl = (AttachmentControl) view;
    view = finder.findRequiredView(source, R.id.select_at, "field 'selectAt'");
    target.selectAt = (Button) view;
    view = finder.findRequiredView(source, R.id.myAddress, "field 'myAddress'");
    target.myAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.locationView, "field 'locationView'");
    target.locationView = (RelativeLayout) view;
  }

  /**
   * Sets the same four fields back to null so the activity stops holding references to its views.
   */
  public static void reset(com.ixtavio.android.activity.TaskCommentEditActivity target) {
    target.attachmentControl = null;
    target.selectAt = null;
    target.myAddress = null;
    target.locationView = null;
  }
}
