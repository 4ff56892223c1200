/*
 * Binds the eleven views that DealListActivity marks with @InjectView. inject finds each id
 * through the Finder on the given source and casts it to the field's widget type, and reset sets
 * every one of those fields back to null.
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

public class DealListActivity$$ViewInjector {
  /**
   * findRequiredView fails when the id is missing from the source, and the description string
   * names the field in that failure. Each cast must match the field's declared type.
   */
  public static void inject(ButterKnife.Finder finder, final DealListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filterIco, "field 'filterIco'");
    target.filterIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.searchIco, "field 'searchIco'");
    target.searchIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.filterTool, "field 'filterTool'");
    target.filterTool = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sortView, "field 'sortView'");
    target.sortView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.searchText, "field 'searchText'");
    target.searchText = (EditText) view;
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.searchTool, "field 'searchTool'");
    target.searchTool = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.filterView, "field 'filterView'");
    target.filterView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.searchButton, "field 'searchButton'");
    target.searchButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.sortIco, "field 'sortIco'");
    target.sortIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.search_x, "field 'searchX'");
    target.searchX = (Button) view;
  }

  /**
   * After reset, any DealListActivity code that reads these fields sees null until inject runs
   * again.
   */
  public static void reset(DealListActivity target) {
    target.filterIco = null;
    target.searchIco = null;
    target.filterTool = null;
    target.sortView = null;
    target.searchText = null;
    target.searchView = null;
    target.searchTool = null;
    target.filterView = null;
    target.searchButton = null;
    target.sortIco = null;
    target.searchX = null;
  }
}
