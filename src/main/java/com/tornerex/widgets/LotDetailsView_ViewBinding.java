/*
 * Connects a LotDetailsView to the child views of an inflated layout: the constructor looks up
 * each id in source and stores the view in the matching field of the target, and unbind later
 * clears those same fields. Every lookup is required, so a layout that lacks any of these ids, or
 * holds one of the wrong view class, fails during construction instead of leaving a null field. An
 * instance can be unbound only once.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class LotDetailsView_ViewBinding implements Unbinder {
  /**
   * Holds the view being bound until unbind runs; null afterwards marks the bindings as cleared.
   */
  private LotDetailsView target;

  @UiThread
  public LotDetailsView_ViewBinding(LotDetailsView target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, when the id is absent or the view is
    // not of the given class; the reminder and buy-now entries below are RelativeLayout containers
    // with separate Button labels.
    target.mLotVariations = Utils.findRequiredViewAsType(source, R.id.lot_variations, "field 'mLotVariations'", TextView.class);
    target.mMsrpLb = Utils.findRequiredViewAsType(source, R.id.lot_details_msrp, "field 'mMsrpLb'", TextView.class);
    target.mBNPriceLb = Utils.findRequiredViewAsType(source, R.id.lot_details_buy_now_price, "field 'mBNPriceLb'", TextView.class);
    target.mReminderBtn = Utils.findRequiredViewAsType(source, R.id.lot_details_reminder_button, "field 'mReminderBtn'", RelativeLayout.class);
    target.mReminderBtnLb = Utils.findRequiredViewAsType(source, R.id.lot_details_reminder_button_label, "field 'mReminderBtnLb'", Button.class);
    target.mReminderCountLb = Utils.findRequiredViewAsType(source, R.id.lot_details_reminder_count_label, "field 'mReminderCountLb'", TextView.class);
    target.mBuyNowButton = Utils.findRequiredViewAsType(source, R.id.lot_details_buy_now_button, "field 'mBuyNowButton'", RelativeLayout.class);
    target.mBuyNowText = Utils.findRequiredViewAsType(source, R.id.lot_details_buy_now_text, "field 'mBuyNowText'", Button.class);
    target.mYouSaveLb = Utils.findRequiredViewAsType(source, R.id.lot_details_you_save_lb, "field 'mYouSaveLb'", TextView.class);
    target.mSavingPercentageLb = Utils.findRequiredViewAsType(source, R.id.lot_details_saving_percentage_lb, "field 'mSavingPercentageLb'", TextView.class);
    target.mPriceLb = Utils.findRequiredViewAsType(source, R.id.lot_details_price, "field 'mPriceLb'", TextView.class);
    target.mStartingBidLayout = Utils.findRequiredViewAsType(source, R.id.lot_details_starting_bid_layout, "field 'mStartingBidLayout'", LinearLayout.class);
    target.mStartingBidGavel = Utils.findRequiredViewAsType(source, R.id.lot_details_starting_bid_gavel, "field 'mStartingBidGavel'", ImageView.class);
    target.mStartingBidLb = Utils.findRequiredViewAsType(source, R.id.lot_details_starting_bid, "field 'mStartingBidLb'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared first, so a second unbind hits the
    // null check and throws.
    LotDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The same fields that were bound are nulled, so the target keeps no references to these views
    // after unbinding.
    target.mLotVariations = null;
    target.mMsrpLb = null;
    target.mBNPriceLb = null;
    target.mReminderBtn = null;
    target.mReminderBtnLb = null;
    target.mReminderCountLb = null;
    target.mBuyNowButton = null;
    target.mBuyNowText = null;
    target.mYouSaveLb = null;
    target.mSavingPercentageLb = null;
    target.mPriceLb = null;
    target.mStartingBidLayout = null;
    target.mStartingBidGavel = null;
    target.mStartingBidLb = null;
  }
}
