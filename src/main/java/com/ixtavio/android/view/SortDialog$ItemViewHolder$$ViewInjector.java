/*
 * Binds the root view, caption text and check icon of a SortDialog.ItemViewHolder by id, and reset
 * nulls the same three fields.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SortDialog$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.SortDialog.ItemViewHolder target, Object source) {
    View view;
    // Each required lookup throws if the id is missing, so the layout must contain root, caption
    // and checked.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = (TextView) view;
    view = finder.findRequiredView(source, R.id.checked, "field 'checked'");
    target.checked = (ImageView) view;
  }

  /**
   * Clears references so the holder no longer keeps the views.
   */
  public static void reset(com.ixtavio.android.view.SortDialog.ItemViewHolder target) {
    target.root = null;
    target.caption = null;
    target.checked = null;
  }
}
