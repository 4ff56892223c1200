/*
 * Binds the views that the coworker detail screen uses to the matching fields of a
 * WorkMateDetailActivity, and clears them again. inject looks up each view by its resource id in
 * the source, casts it to the field's widget type and stores it on the target. reset sets the same
 * fields back to null. inject has to run after the layout holding these ids has been set on the
 * source, or the lookups cannot find the views.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

/**
 * Injector for com.ixtavio.android.activity.WorkMateDetailActivity
 */
public class WorkMateDetailActivity$$ViewInjector {
  /**
   * Makes 24 lookups, one per field. ButterKnife's findRequiredView throws if an id is absent, so
   * a layout that lacks any one of these ids stops the binding partway. A view of the wrong widget
   * type fails at its cast with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.WorkMateDetailActivity target, Object source) {
    View view;
    // The third argument is only the description used in the error message when the id is missing.
    // It names the target field, not the id.
    view = finder.findRequiredView(source, R.id.atTasksCommentList, "field 'atTasksCommentList'");
    target.atTasksCommentList = (ListView) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.atTasksCommentInfo, "field 'atTasksCommentInfo'");
    target.atTasksCommentInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.expandNote, "field 'expandNote'");
    target.expandNote = (ImageView) view;
    view = finder.findRequiredView(source, R.id.task_down_icon, "field 'taskDownIcon'");
    target.taskDownIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.expandTasksComment, "field 'expandTasksComment'");
    target.expandTasksComment = (ImageView) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.expandNoteView, "field 'expandNoteView'");
    target.expandNoteView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.expandTasksCommentView, "field 'expandTasksCommentView'");
    target.expandTasksCommentView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.atCommentInfo, "field 'atCommentInfo'");
    target.atCommentInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    // The id and the field differ here: atNoteList goes into atNoteListView. The description
    // follows the field name.
    view = finder.findRequiredView(source, R.id.atNoteList, "field 'atNoteListView'");
    target.atNoteListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.headImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (TextView) view;
    view = finder.findRequiredView(source, R.id.realName, "field 'realName'");
    target.realName = (TextView) view;
    view = finder.findRequiredView(source, R.id.expandComment, "field 'expandComment'");
    target.expandComment = (ImageView) view;
    view = finder.findRequiredView(source, R.id.atCommentList, "field 'atCommentList'");
    target.atCommentList = (ListView) view;
    view = finder.findRequiredView(source, R.id.workInfo, "field 'workInfo'");
    target.workInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.atNoteInfo, "field 'atNoteInfo'");
    target.atNoteInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.expandCommentView, "field 'expandCommentView'");
    target.expandCommentView = (RelativeLayout) view;
    // detailList is bound last. Any earlier missing id leaves it and the fields after that failure
    // unset.
    view = finder.findRequiredView(source, R.id.detailList, "field 'detailList'");
    target.detailList = (ListView) view;
  }

  /**
   * Nulls every field that inject sets, so the activity keeps no references to its views. Each
   * field is written unconditionally, so calling reset on a target that was never injected is
   * harmless.
   */
  public static void reset(com.ixtavio.android.activity.WorkMateDetailActivity target) {
    target.atTasksCommentList = null;
    target.headerTitle = null;
    target.atTasksCommentInfo = null;
    target.detailView = null;
    target.expandNote = null;
    target.taskDownIcon = null;
    target.expandTasksComment = null;
    target.headerLeftBtn = null;
    target.expandNoteView = null;
    target.expandTasksCommentView = null;
    target.atCommentInfo = null;
    target.headerRightBtn = null;
    target.atNoteListView = null;
    target.headImg = null;
    target.email = null;
    target.realName = null;
    target.expandComment = null;
    target.atCommentList = null;
    target.workInfo = null;
    target.name = null;
    target.atNoteInfo = null;
    target.title = null;
    target.expandCommentView = null;
    target.detailList = null;
  }
}
