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
    target.mTitle = Utils.b(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mLotList = Utils.b(source, com.tornerex.jewelry.R.id.lot_list, "field 'mLotList'", RecyclerView.class);
    target.mProgressBar = Utils.b(source, com.tornerex.jewelry.R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }
}
