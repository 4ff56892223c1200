/*
 * Binds the caption TextView of a SortDialog.GroupViewHolder from a source by id and clears it
 * again on reset.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SortDialog$GroupViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.SortDialog.GroupViewHolder target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, naming the field in its message.
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = (TextView) view;
  }

  public static void reset(com.ixtavio.android.view.SortDialog.GroupViewHolder target) {
    target.caption = null;
  }
}
