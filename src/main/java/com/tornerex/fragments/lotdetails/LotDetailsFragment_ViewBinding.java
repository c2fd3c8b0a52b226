/*
 * Connects a LotDetailsFragment to the views of its inflated layout. The constructor looks up each
 * view by id, casts it into the fragment's fields and attaches click listeners that call the
 * fragment's handlers; unbind reverses all of this. A missing required view makes the constructor
 * fail with the quoted field description. The reminder, buy-now and bid buttons are optional and
 * can leave their fields null. The four View fields keep the clicked views so unbind can detach
 * their listeners, and unbind must run once per binding, after the constructor.
 */
package com.tornerex.fragments.lotdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.DeepScrollView;
import com.tornerex.widgets.LotDescription;
import com.tornerex.widgets.LotDetailsView;
import com.tornerex.widgets.LotRelatedProductsView;
import com.tornerex.widgets.product.ProductRatingView;
import com.tornerex.widgets.slot.LotDetailSlotView;

public class LotDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. It is set to null by unbind, which is how a second unbind
   * is detected.
   */
  private LotDetailsFragment target;

  /**
   * Views that carry listeners, kept only so unbind can remove them. The reminder and buy-now
   * views stay null when the layout lacks those buttons.
   */
  private View lotImageView;

  private View reminderButtonView;

  private View buyNowButtonView;

  private View reportItemView;

  @UiThread
  public LotDetailsFragment_ViewBinding(final LotDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws IllegalStateException naming the field when the id is
    // absent, so a layout missing any of these views cannot be bound.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", DeepScrollView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", ViewGroup.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mSpinner'", ProgressBar.class);
    // The lot image is both a field and a click target, so it is found untyped first and cast
    // separately, and the same View is stored for unbind.
    view = Utils.findRequiredView(source, R.id.lot_image, "field 'mLotImage' and method 'onLotImageClicked'");
    target.mLotImage = Utils.castView(view, R.id.lot_image, "field 'mLotImage'", ImageView.class);
    lotImageView = view;
    // DebouncingOnClickListener lets only the first of several rapid taps through, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLotImageClicked();
      }
    });
    target.mThumbnailList = Utils.findRequiredViewAsType(source, R.id.thumbnail_list, "field 'mThumbnailList'", RecyclerView.class);
    target.mLotTitle = Utils.findRequiredViewAsType(source, R.id.lot_details_lot_title, "field 'mLotTitle'", TextView.class);
    target.mLotDescriptionView = Utils.findRequiredViewAsType(source, R.id.lot_description, "field 'mLotDescriptionView'", LotDescription.class);
    target.mLotRelatedProductsView = Utils.findRequiredViewAsType(source, R.id.lot_related_products, "field 'mLotRelatedProductsView'", LotRelatedProductsView.class);
    target.mLotDetailView = Utils.findRequiredViewAsType(source, R.id.lot_details, "field 'mLotDetailView'", LotDetailsView.class);
    target.mLotDetailSlotView = Utils.findRequiredViewAsType(source, R.id.lot_details_slot, "field 'mLotDetailSlotView'", LotDetailSlotView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.image_loading, "field 'mProgressBar'", ProgressBar.class);
    target.mProductRatingView = Utils.findRequiredViewAsType(source, R.id.product_ratings, "field 'mProductRatingView'", ProductRatingView.class);
    // Plain findViewById returns null when the layout has no such button. castView then leaves the
    // field null and no listener is attached.
    view = source.findViewById(R.id.lot_details_reminder_button);
    target.mReminderBtn = Utils.castView(view, R.id.lot_details_reminder_button, "field 'mReminderBtn'", RelativeLayout.class);
    if (view != null) {
      reminderButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onRemindersBtnClicked();
        }
      });
    }
    view = source.findViewById(R.id.lot_details_buy_now_button);
    target.mBuyNowBtn = Utils.castView(view, R.id.lot_details_buy_now_button, "field 'mBuyNowBtn'", RelativeLayout.class);
    if (view != null) {
      buyNowButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onBNBtnClicked();
        }
      });
    }
    // Optional: mBidButton is null when the layout has no bid button. Its click listener is
    // attached by LotDetailsSlotFragment_ViewBinding.
    target.mBidButton = Utils.findOptionalViewAsType(source, R.id.lot_details_bid_btn, "field 'mBidButton'", Button.class);
    target.mViewFrame = Utils.findRequiredViewAsType(source, R.id.view_frame, "field 'mViewFrame'", FrameLayout.class);
    target.mLotDetailsBox = Utils.findRequiredViewAsType(source, R.id.lot_details_box, "field 'mLotDetailsBox'", FrameLayout.class);
    // Only a listener is bound here; the report view is not stored in any fragment field.
    view = Utils.findRequiredView(source, R.id.report_this_item, "method 'onReportItemClicked'");
    reportItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReportItemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LotDetailsFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mContent = null;
    target.mSpinner = null;
    target.mLotImage = null;
    target.mThumbnailList = null;
    target.mLotTitle = null;
    target.mLotDescriptionView = null;
    target.mLotRelatedProductsView = null;
    target.mLotDetailView = null;
    target.mLotDetailSlotView = null;
    target.mProgressBar = null;
    target.mProductRatingView = null;
    target.mReminderBtn = null;
    target.mBuyNowBtn = null;
    target.mBidButton = null;
    target.mViewFrame = null;
    target.mLotDetailsBox = null;

    // The required listener views are always set by the constructor, so they are cleared without a
    // check; the optional ones are null-checked.
    lotImageView.setOnClickListener(null);
    lotImageView = null;
    if (reminderButtonView != null) {
      reminderButtonView.setOnClickListener(null);
      reminderButtonView = null;
    }
    if (buyNowButtonView != null) {
      buyNowButtonView.setOnClickListener(null);
      buyNowButtonView = null;
    }
    reportItemView.setOnClickListener(null);
    reportItemView = null;
  }
}
