/*
 * Binds the five views of a ViewUserAdapter.ViewHolder. inject looks up each id through the finder
 * on the given source, requiring every view to exist and passing a field description for the
 * failure message, then casts the view into the matching holder field. reset nulls the same fields
 * so the holder drops its view references.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class ViewUserAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ViewUserAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.call, "field 'call'");
    target.call = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.group = (TextView) view;
    view = finder.findRequiredView(source, R.id.position, "field 'position'");
    target.position = (TextView) view;
    view = finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = (ImageView) view;
  }

  public static void reset(ViewUserAdapter.ViewHolder target) {

    target.call = null;
    target.name = null;
    target.group = null;
    target.position = null;
    target.head = null;
  }
}
