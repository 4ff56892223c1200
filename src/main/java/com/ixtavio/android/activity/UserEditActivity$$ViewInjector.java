/*
 * inject looks up the required headImg view in source through the finder and stores it in
 * target.headImg; reset sets that field back to null.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class UserEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.UserEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.headImg = (ImageView) view;
  }

  public static void reset(com.ixtavio.android.activity.UserEditActivity target) {
    target.headImg = null;
  }
}
