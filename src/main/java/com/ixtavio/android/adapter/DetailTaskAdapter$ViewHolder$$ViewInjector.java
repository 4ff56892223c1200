/*
 * Binds the row views of DetailTaskAdapter.ViewHolder from a layout and clears them again. inject
 * asks the ButterKnife finder for each view by id, which fails with the quoted field name when an
 * id is absent, and casts it to the field's widget type. reset sets every field back to null so
 * the holder stops holding the views.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class DetailTaskAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetailTaskAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.right_arrow, "field 'rightArrow'");
    target.rightArrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, R.id.reply_count, "field 'replyCount'");
    target.replyCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.reply_img, "field 'replyImg'");
    target.replyImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.done, "field 'done'");
    // The done view must be a CheckBox in the layout, or this cast throws ClassCastException.
    target.done = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = (TextView) view;
  }

  public static void reset(DetailTaskAdapter.ViewHolder target) {
    target.rightArrow = null;
    target.date = null;
    target.replyCount = null;
    target.replyImg = null;
    target.name = null;
    target.done = null;
    target.type = null;
  }
}
