/*
 * Binds the title, lot list and progress bar of a LotRelatedProductsView by id, with each lookup
 * required and type-checked; unbind clears them and throws if it is called a second time.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

public class LotRelatedProductsView_ViewBinding implements Unbinder {
  private LotRelatedProductsView target;

  @UiThread
  public LotRelatedProductsView_ViewBinding(LotRelatedProductsView target, View source) {
    this.target = target;

    // The title id comes from the imported com.facebook.R. The list and progress bar ids come from
    // com.tornerex.jewelry.R.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mLotList = Utils.findRequiredViewAsType(source, com.tornerex.jewelry.R.id.lot_list, "field 'mLotList'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.tornerex.jewelry.R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LotRelatedProductsView target = this.target;
    // A second unbind finds target already null from the first call and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all three fields leaves the target holding none of the bound views.
    target.mTitle = null;
    target.mLotList = null;
    target.mProgressBar = null;
  }
}
