/*
 * ButterKnife binding that fills the view's four fields by id when it is constructed and sets them
 * back to null on unbind. findRequiredViewAsType throws when an id is missing from the source view
 * or has the wrong type, so the layout must contain all four ids.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class CatalogsListItemView_ViewBinding implements Unbinder {
  private CatalogsListItemView target;

  @UiThread
  public CatalogsListItemView_ViewBinding(CatalogsListItemView target, View source) {
    this.target = target;

    target.mLeftImage = Utils.findRequiredViewAsType(source, R.id.image_left, "field 'mLeftImage'", ImageView.class);
    target.mMiddleImage = Utils.findRequiredViewAsType(source, R.id.image_middle, "field 'mMiddleImage'", ImageView.class);
    target.mRightImage = Utils.findRequiredViewAsType(source, R.id.image_right, "field 'mRightImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.catalog_name, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CatalogsListItemView target = this.target;
    if (target == null) {
      return;
    }
    // Clearing the target first makes any later unbind call return at once.
    this.target = null;

    target.mLeftImage = null;
    target.mMiddleImage = null;
    target.mRightImage = null;
    target.mTitle = null;
  }
}
