/*
 * Binds a group row's caption TextView into FilterDialog.GroupViewHolder, and reset clears it;
 * inject must run on an inflated row before caption is read.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class FilterDialog$GroupViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.FilterDialog.GroupViewHolder target, Object source) {
    View view;
    // Fails if the row has no caption view, naming the field in the error.
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = (TextView) view;
  }

  public static void reset(com.ixtavio.android.view.FilterDialog.GroupViewHolder target) {
    target.caption = null;
  }
}
