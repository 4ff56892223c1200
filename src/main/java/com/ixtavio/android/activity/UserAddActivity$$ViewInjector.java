/*
 * Uses ButterKnife's finder to bind the required headImg view into a UserAddActivity. The finder
 * fails if the layout lacks that id, and reset clears the reference again.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class UserAddActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.UserAddActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.headImg = (ImageView) view;
  }

  public static void reset(com.ixtavio.android.activity.UserAddActivity target) {
    target.headImg = null;
  }
}
