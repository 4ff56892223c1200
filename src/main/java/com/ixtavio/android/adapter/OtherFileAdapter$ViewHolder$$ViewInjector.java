/*
 * Fills an OtherFileAdapter row holder with its four views, found by id through ButterKnife's
 * Finder. reset empties the same fields so the holder stops referencing the row.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class OtherFileAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OtherFileAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.file_type, "field 'fileType'");
    target.fileType = (ImageView) view;
    view = finder.findRequiredView(source, R.id.del, "field 'del'");
    target.del = view;
    view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
    target.fileName = (TextView) view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
  }

  public static void reset(OtherFileAdapter.ViewHolder target) {
    target.fileType = null;
    target.del = null;
    target.fileName = null;
    target.root = null;
  }
}
