/*
 * Binds the seven widgets of a deal list row to the matching fields of the adapter's row holder,
 * and clears them again. inject looks up each id in source through the finder and casts the view
 * to the field's widget type. reset sets every one of those fields back to null.
 */
package com.ixtavio.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

// Generated code from Butter Knife. Do not modify!
public class SubDealView$MyAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required. findRequiredView fails, naming the field in its message, when the id
   * is absent from source. A view of another widget class makes the cast throw.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.view.SubDealView.MyAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_deal_won_date, "field 'contactDealWonDate'");
    target.contactDealWonDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_deal_name, "field 'contactDealName'");
    target.contactDealName = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_deal_created_at, "field 'contactDealCreatedAt'");
    target.contactDealCreatedAt = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_deal_amount, "field 'contactDealAmount'");
    target.contactDealAmount = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_deal_right_arrow, "field 'contactDealRightArrow'");
    target.contactDealRightArrow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contact_deal_type, "field 'contactDealType'");
    target.contactDealType = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_deal_icon, "field 'contactDealIcon'");
    target.contactDealIcon = (ImageView) view;
  }

  public static void reset(com.ixtavio.android.view.SubDealView.MyAdapter.ViewHolder target) {
    target.contactDealWonDate = null;
    target.contactDealName = null;
    target.contactDealCreatedAt = null;
    target.contactDealAmount = null;
    target.contactDealRightArrow = null;
    target.contactDealType = null;
    target.contactDealIcon = null;
  }
}
