/*
 * Binds each annotated view field of CaseListActivity to its layout view by id, and clears those
 * fields again. inject looks up every id through the finder on the given source and casts the view
 * to the field's declared type. findRequiredView reports the quoted field name when an id is
 * absent, so a layout without one of these views fails at inject time rather than later. reset
 * nulls the same eleven fields.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class CaseListActivity$$ViewInjector {
  /**
   * The fields are assigned directly from this class, so they must not be private, and each cast
   * must match the field's declared view type.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.CaseListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchButton, "field 'searchButton'");
    target.searchButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.sortIco, "field 'sortIco'");
    target.sortIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.filterTool, "field 'filterTool'");
    target.filterTool = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.searchText, "field 'searchText'");
    target.searchText = (EditText) view;
    view = finder.findRequiredView(source, R.id.searchIco, "field 'searchIco'");
    target.searchIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.searchTool, "field 'searchTool'");
    target.searchTool = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.search_x, "field 'searchX'");
    target.searchX = (Button) view;
    view = finder.findRequiredView(source, R.id.filterView, "field 'filterView'");
    target.filterView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sortView, "field 'sortView'");
    target.sortView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.filterIco, "field 'filterIco'");
    target.filterIco = (ImageView) view;
  }

  /**
   * Nulls the same fields that inject sets, so the activity stops holding references to those
   * views.
   */
  public static void reset(com.ixtavio.android.activity.CaseListActivity target) {
    target.searchButton = null;
    target.sortIco = null;
    target.filterTool = null;
    target.searchText = null;
    target.searchIco = null;
    target.searchView = null;
    target.searchTool = null;
    target.searchX = null;
    target.filterView = null;
    target.sortView = null;
    target.filterIco = null;
  }
}
