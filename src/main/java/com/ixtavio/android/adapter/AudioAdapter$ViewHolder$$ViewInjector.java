/*
 * Looks up the item, root and del views of an AudioAdapter row by id and stores them on its
 * ViewHolder, and reset clears them again; the holder's constructor reaches inject through
 * ButterKnife.inject.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class AudioAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AudioAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = (ImageView) view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.del, "field 'del'");
    target.del = (ImageView) view;
  }

  /**
   * Sets the three view references back to null.
   */
  public static void reset(AudioAdapter.ViewHolder target) {
    target.item = null;
    target.root = null;
    target.del = null;
  }
}
