/*
 * Fills a RelatedMeTaskAdapter row holder with its seven views, found by id through ButterKnife's
 * Finder and cast to each field's widget type. inject has to run before the holder's fields are
 * read. reset returns all seven to null so the holder stops referencing the row.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class RelatedMeTaskAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RelatedMeTaskAdapter.ViewHolder target, Object source) {
    View view;
    // A missing id makes the lookup fail, and the quoted text names the field in the error.
    view = finder.findRequiredView(source, R.id.reply_img, "field 'replyImg'");
    target.replyImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.task_date, "field 'taskDate'");
    target.taskDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.right_arrow, "field 'rightArrow'");
    target.rightArrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.task_person, "field 'taskPerson'");
    target.taskPerson = (TextView) view;
    view = finder.findRequiredView(source, R.id.reply_count, "field 'replyCount'");
    target.replyCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_star, "field 'recordStar'");
    target.recordStar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.task_content, "field 'taskContent'");
    target.taskContent = (TextView) view;
  }

  public static void reset(RelatedMeTaskAdapter.ViewHolder target) {
    target.replyImg = null;
    target.taskDate = null;
    target.rightArrow = null;
    target.taskPerson = null;
    target.replyCount = null;
    target.recordStar = null;
    target.taskContent = null;
  }
}
