/*
 * Binds the task holder's contactPlanListview field to the ListView with id contact_plan_listview
 * in source. A missing id makes the required lookup fail, and reset nulls the field.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

// Generated code from Butter Knife. Do not modify!
public class SubTasklView$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.SubTasklView.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_plan_listview, "field 'contactPlanListview'");
    target.contactPlanListview = (ListView) view;
  }

  public static void reset(com.ixtavio.android.view.SubTasklView.ViewHolder target) {
    target.contactPlanListview = null;
  }
}
