/*
 * Binds the root, image and delete views of ImageAdapter.ViewHolder by id through the ButterKnife
 * finder, casting only the image to ImageView; reset nulls the three fields again.
 */
package com.ixtavio.android.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;

public class ImageAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = (ImageView) view;
    view = finder.findRequiredView(source, R.id.delPicture, "field 'delPicture'");
    target.delPicture = view;
  }

  public static void reset(ImageAdapter.ViewHolder target) {
    target.root = null;
    target.item = null;
    target.delPicture = null;
  }
}
