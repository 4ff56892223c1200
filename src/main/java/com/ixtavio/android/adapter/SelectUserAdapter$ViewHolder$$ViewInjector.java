/*
 * Fills a SelectUserAdapter row holder with its name text and its checkbox, found by id through
 * ButterKnife's Finder. reset nulls both so the holder no longer holds the row's views.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class SelectUserAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectUserAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.checked, "field 'checked'");
    target.checked = (CheckBox) view;
  }

  public static void reset(SelectUserAdapter.ViewHolder target) {
    target.name = null;
    target.checked = null;
  }
}
