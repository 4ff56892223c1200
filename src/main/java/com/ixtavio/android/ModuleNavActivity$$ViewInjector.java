package com.ixtavio.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ModuleNavActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ModuleNavActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, so every field must exist
    // there.
    view = finder.findRequiredView(source, R.id.module_nav_usericon, "field 'moduleNavUsericon'");
    target.moduleNavUsericon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.module_nav_head, "field 'moduleNavHead'");
    target.moduleNavHead = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.draftCount, "field 'draftCount'");
    target.draftCount = (TextView) view;
  }

  /**
   * Clears the same three fields; the two lists must stay in step with the annotated fields.
   */
  public static void reset(ModuleNavActivity target) {
    target.moduleNavUsericon = null;
    target.moduleNavHead = null;
    target.draftCount = null;
  }
}
