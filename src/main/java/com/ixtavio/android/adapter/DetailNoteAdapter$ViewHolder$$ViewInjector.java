/*
 * Looks up the nine views of a DetailNoteAdapter row by id and stores each one on its ViewHolder,
 * and reset clears them again; the holder's constructor reaches inject through ButterKnife.inject.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class DetailNoteAdapter$ViewHolder$$ViewInjector {
  /**
   * source is the row view passed to the holder's constructor, and finder resolves each id within
   * it.
   */
  public static void inject(ButterKnife.Finder finder, final DetailNoteAdapter.ViewHolder target, Object source) {
    View view;
    // Each lookup is required: if an id is missing from the inflated layout, findRequiredView
    // fails, and the description string names the field in its message.
    view = finder.findRequiredView(source, R.id.reply_img, "field 'replyImg'");
    target.replyImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = (ImageView) view;
    view = finder.findRequiredView(source, R.id.reply_count, "field 'replyCount'");
    target.replyCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_content, "field 'recordContent'");
    target.recordContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_placemark, "field 'recordPlacemark'");
    target.recordPlacemark = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_person, "field 'recordPerson'");
    target.recordPerson = (TextView) view;
    view = finder.findRequiredView(source, R.id.record_date, "field 'recordDate'");
    target.recordDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.right_arrow, "field 'rightArrow'");
    target.rightArrow = (ImageView) view;
  }

  /**
   * Sets the same nine fields back to null so the holder no longer refers to the row's views.
   */
  public static void reset(DetailNoteAdapter.ViewHolder target) {
    target.replyImg = null;
    target.contentView = null;
    target.head = null;
    target.replyCount = null;
    target.recordContent = null;
    target.recordPlacemark = null;
    target.recordPerson = null;
    target.recordDate = null;
    target.rightArrow = null;
  }
}
