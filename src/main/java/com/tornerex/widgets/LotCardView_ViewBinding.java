/*
 * Wires a LotCardView's @BindView fields to views found under source, attaches the reminder and
 * buy-now click handlers, and undoes all of it in unbind. ButterKnife.bind in
 * LotCardView.onFinishInflate creates the instance, so the fields are non-null only between that
 * call and unbind. Every lookup is required, so a missing id or a wrong view type fails during
 * construction, and the quoted field name appears in the message.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.product.ProductRatingView;

public class LotCardView_ViewBinding implements Unbinder {
  private LotCardView target;

  /**
   * Kept so unbind can detach the click listener installed on it.
   */
  private View reminderButtonView;

  private View buyNowButtonView;

  @UiThread
  public LotCardView_ViewBinding(final LotCardView target, View source) {
    this.target = target;

    View view;
    target.mLotImage = Utils.findRequiredViewAsType(source, R.id.lot_image, "field 'mLotImage'", ImageView.class);
    target.mLotTitle = Utils.findRequiredViewAsType(source, R.id.lot_title, "field 'mLotTitle'", TextView.class);
    target.mStartBidLayout = Utils.findRequiredViewAsType(source, R.id.starting_bid_layout, "field 'mStartBidLayout'", LinearLayout.class);
    target.mBuyNowLayout = Utils.findRequiredViewAsType(source, R.id.buy_now_layout, "field 'mBuyNowLayout'", LinearLayout.class);
    target.mStartingBigGavel = Utils.findRequiredViewAsType(source, R.id.starting_bid_gavel, "field 'mStartingBigGavel'", ImageView.class);
    target.mStartingBid = Utils.findRequiredViewAsType(source, R.id.starting_bid, "field 'mStartingBid'", TextView.class);
    target.mMsrp = Utils.findRequiredViewAsType(source, R.id.msrp, "field 'mMsrp'", TextView.class);
    target.mBuyNowPrice = Utils.findRequiredViewAsType(source, R.id.buy_now_price, "field 'mBuyNowPrice'", TextView.class);
    // Looked up once and used both for the field and for the click handler; the description names
    // both so a failed lookup points at either.
    view = Utils.findRequiredView(source, R.id.product_card_reminder_button, "field 'mReminderButton' and method 'onReminderClick'");
    target.mReminderButton = Utils.castView(view, R.id.product_card_reminder_button, "field 'mReminderButton'", LinearLayout.class);
    reminderButtonView = view;
    // ButterKnife's debouncing listener drops further taps until the first has been handled, then
    // calls the card's onReminderClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReminderClick(v);
      }
    });
    target.mReminderImageView = Utils.findRequiredViewAsType(source, R.id.reminder_button_image, "field 'mReminderImageView'", ImageView.class);
    target.mReminderCount = Utils.findRequiredViewAsType(source, R.id.reminder_count, "field 'mReminderCount'", TextView.class);
    // A plain findRequiredView is enough because the divider field is typed View, so no cast is
    // needed.
    target.mButtonVerticalDivider = Utils.findRequiredView(source, R.id.button_vertical_divider, "field 'mButtonVerticalDivider'");
    view = Utils.findRequiredView(source, R.id.buy_now_button, "field 'mBuyNowButton' and method 'onBuyNowClick'");
    target.mBuyNowButton = Utils.castView(view, R.id.buy_now_button, "field 'mBuyNowButton'", LinearLayout.class);
    buyNowButtonView = view;
    // Same debouncing wrapper as the reminder button, calling onBuyNowClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyNowClick(v);
      }
    });
    target.mBuyNowImageView = Utils.findRequiredViewAsType(source, R.id.buy_now_button_image, "field 'mBuyNowImageView'", ImageView.class);
    target.mBuyNowButtonLabel = Utils.findRequiredViewAsType(source, R.id.buy_now_button_label, "field 'mBuyNowButtonLabel'", TextView.class);
    target.mLotSizesTV = Utils.findRequiredViewAsType(source, R.id.lot_sizes, "field 'mLotSizesTV'", TextView.class);
    target.mLotColorsTV = Utils.findRequiredViewAsType(source, R.id.lot_colors, "field 'mLotColorsTV'", TextView.class);
    target.mProductRatingView = Utils.findRequiredViewAsType(source, R.id.product_ratings, "field 'mProductRatingView'", ProductRatingView.class);
  }

  @Override
  public void unbind() {
    LotCardView target = this.target;
    // A second unbind throws IllegalStateException, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotImage = null;
    target.mLotTitle = null;
    target.mStartBidLayout = null;
    target.mBuyNowLayout = null;
    target.mStartingBigGavel = null;
    target.mStartingBid = null;
    target.mMsrp = null;
    target.mBuyNowPrice = null;
    target.mReminderButton = null;
    target.mReminderImageView = null;
    target.mReminderCount = null;
    target.mButtonVerticalDivider = null;
    target.mBuyNowButton = null;
    target.mBuyNowImageView = null;
    target.mBuyNowButtonLabel = null;
    target.mLotSizesTV = null;
    target.mLotColorsTV = null;
    target.mProductRatingView = null;

    // Removing the listeners drops the references that the anonymous click handlers hold to the
    // card.
    reminderButtonView.setOnClickListener(null);
    reminderButtonView = null;
    buyNowButtonView.setOnClickListener(null);
    buyNowButtonView = null;
  }
}
