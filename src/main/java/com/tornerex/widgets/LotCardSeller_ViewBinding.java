/*
 * Connects LotCardSeller to its inflated views. The constructor finds each required view, assigns
 * the target's fields and attaches debounced click listeners to the seller name and the view-all
 * title. unbind nulls the fields and both listeners, and it may run only once.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.product.ProductRatingView;

public class LotCardSeller_ViewBinding implements Unbinder {
  private LotCardSeller target;

  private View viewAllView;

  private View sellerNameView;

  @UiThread
  public LotCardSeller_ViewBinding(final LotCardSeller target, View source) {
    this.target = target;

    View view;
    target.mSellerLotList = Utils.findRequiredViewAsType(source, R.id.store_front_list, "field 'mSellerLotList'", RecyclerView.class);
    target.mSellerLotListContainer = Utils.findRequiredViewAsType(source, R.id.store_front_list_container, "field 'mSellerLotListContainer'", FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The seller name view serves as both the mTxtSellerName field and the click source for
    // onSellerNameClicked, so it is found once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.txt_seller_name, "field 'mTxtSellerName' and method 'onSellerNameClicked'");
    target.mTxtSellerName = Utils.castView(view, R.id.txt_seller_name, "field 'mTxtSellerName'", TextView.class);
    sellerNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSellerNameClicked();
      }
    });
    target.mTxtSellerReviews = Utils.findRequiredViewAsType(source, R.id.txt_seller_reviews, "field 'mTxtSellerReviews'", TextView.class);
    target.mSellerRatings = Utils.findRequiredViewAsType(source, R.id.seller_ratings, "field 'mSellerRatings'", ProductRatingView.class);
    // view_all_title has no field on the target, so only the reference kept here lets unbind
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.view_all_title, "method 'onViewAllClicked'");
    viewAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewAllClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LotCardSeller target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSellerLotList = null;
    target.mSellerLotListContainer = null;
    target.mProgressBar = null;
    target.mTxtSellerName = null;
    target.mTxtSellerReviews = null;
    target.mSellerRatings = null;

    // Listeners are removed through the stored views, and both references are then dropped.
    sellerNameView.setOnClickListener(null);
    sellerNameView = null;
    viewAllView.setOnClickListener(null);
    viewAllView = null;
  }
}
