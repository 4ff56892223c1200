/*
 * Binds the six child views of a case list row to the matching fields of the adapter's row holder,
 * and clears them again. inject looks each view up by id in source through the given finder, casts
 * it to its field's widget type and stores it. reset nulls the same six fields.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class ContactCaseView$MyAdapter$ViewHolder$$ViewInjector {
  /**
   * Every id goes through findRequiredView, so a row layout missing any of these ids fails here
   * instead of leaving a null field. The text names the field for that failure message.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.ContactCaseView.MyAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_case_type, "field 'contactCaseType'");
    target.contactCaseType = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_case_right_arrow, "field 'contactCaseRightArrow'");
    target.contactCaseRightArrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contact_case_icon, "field 'contactCaseIcon'");
    target.contactCaseIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contact_case_name, "field 'contactCaseName'");
    target.contactCaseName = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_case_background, "field 'contactCaseBackground'");
    target.contactCaseBackground = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_case_createdate, "field 'contactCaseCreatedate'");
    target.contactCaseCreatedate = (TextView) view;
  }

  /**
   * Drops only the six view references; defaultTypeBackground and defaultTypeTextColors are left
   * as they are.
   */
  public static void reset(com.ixtavio.android.view.ContactCaseView.MyAdapter.ViewHolder target) {
    target.contactCaseType = null;
    target.contactCaseRightArrow = null;
    target.contactCaseIcon = null;
    target.contactCaseName = null;
    target.contactCaseBackground = null;
    target.contactCaseCreatedate = null;
  }
}
