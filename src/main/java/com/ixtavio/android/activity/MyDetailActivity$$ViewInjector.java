/*
 * Binds seventeen views of MyDetailActivity's layout to that activity's fields by resource id, and
 * can clear them again. inject resolves each id through the Finder against the given source and
 * casts the view to the field's declared type. reset nulls the same seventeen fields, so the two
 * methods must list the same fields.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class MyDetailActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a missing id fails here, and the quoted description
   * names the field in that error. A view of another class at an id fails at the cast that follows
   * the lookup.
   */
  public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.MyDetailActivity target, Object source) {
    // One local is reused for every lookup. Each field is assigned right after its own lookup, so
    // the order of the pairs does not matter.
    View view;
    view = finder.findRequiredView(source, R.id.draftText, "field 'draftText'");
    target.draftText = (TextView) view;
    view = finder.findRequiredView(source, R.id.workInfo, "field 'workInfo'");
    target.workInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.realName, "field 'realName'");
    target.realName = (TextView) view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (TextView) view;
    view = finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.headImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.expandDraftView, "field 'expandDraftView'");
    target.expandDraftView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.expandDraftIco, "field 'expandDraftIco'");
    target.expandDraftIco = (ImageView) view;
    view = finder.findRequiredView(source, R.id.workView, "field 'workView'");
    target.workView = (LinearLayout) view;
    // Ids written with underscores map to camel-case fields. The description string uses the field
    // name, not the id.
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.detailList, "field 'detailList'");
    target.detailList = (ListView) view;
    view = finder.findRequiredView(source, R.id.header_right_btn, "field 'headerRightBtn'");
    target.headerRightBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn'");
    target.headerLeftBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.task_down_icon, "field 'taskDownIcon'");
    target.taskDownIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.draftList, "field 'draftList'");
    target.draftList = (ListView) view;
  }

  /**
   * Nulls exactly the fields set in inject, so the target no longer holds its views. The fields
   * must not be used again until inject runs.
   */
  public static void reset(com.ixtavio.android.activity.MyDetailActivity target) {
    target.draftText = null;
    target.workInfo = null;
    target.realName = null;
    target.email = null;
    target.headImg = null;
    target.detailView = null;
    target.name = null;
    target.title = null;
    target.expandDraftView = null;
    target.expandDraftIco = null;
    target.workView = null;
    target.headerTitle = null;
    target.detailList = null;
    target.headerRightBtn = null;
    target.headerLeftBtn = null;
    target.taskDownIcon = null;
    target.draftList = null;
  }
}
