/*
 * Binds an item row's check icon and caption into FilterDialog.ItemViewHolder, and reset clears
 * both; the item adapter needs both fields filled by inject before it sets text and icon.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class FilterDialog$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.FilterDialog.ItemViewHolder target, Object source) {
    View view;
    // findRequiredView fails if the row lacks the id.
    view = finder.findRequiredView(source, R.id.checked, "field 'checked'");
    target.checked = (ImageView) view;
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = (TextView) view;
  }

  public static void reset(com.ixtavio.android.view.FilterDialog.ItemViewHolder target) {
    target.checked = null;
    target.caption = null;
  }
}
