/*
 * Fills a RelatedMeNoteAdapter row holder with its eight views, each found by id through
 * ButterKnife's Finder and cast to ImageView or TextView as its field requires. inject must run
 * before any holder field is read. reset sets every field back to null so the holder no longer
 * holds the row's views.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class RelatedMeNoteAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RelatedMeNoteAdapter.ViewHolder target, Object source) {
    View view;
    // Each lookup fails if the id is missing from the layout, and the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.record_content, "field 'recordContent'");
    target.recordContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.right_arrow, "field 'rightArrow'");
    target.rightArrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.reply_count, "field 'replyCount'");
    target.replyCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.reply_img, "field 'replyImg'");
    target.replyImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.record_placemark, "field 'recordPlacemark'");
    target.recordPlacemark = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_star, "field 'recordStar'");
    target.recordStar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.record_date, "field 'recordDate'");
    target.recordDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_person, "field 'recordPerson'");
    target.recordPerson = (TextView) view;
  }

  public static void reset(RelatedMeNoteAdapter.ViewHolder target) {
    target.recordContent = null;
    target.rightArrow = null;
    target.replyCount = null;
    target.replyImg = null;
    target.recordPlacemark = null;
    target.recordStar = null;
    target.recordDate = null;
    target.recordPerson = null;
  }
}
