/*
 * Binds a ProductCard's image, buy-now and reminder views by id and attaches debounced click
 * listeners to the buy-now button, the reminder button and the lot overlay, each calling the
 * matching handler on the card. The three clickable views are kept in fields so unbind can detach
 * their listeners after clearing the card's view fields; unbinding twice throws.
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

public class ProductCard_ViewBinding implements Unbinder {
  private ProductCard target;

  private View buyNowView;
  private View reminderView;
  private View overlayView;

  /**
   * target is final because the anonymous listeners below capture it and call back into it.
   */
  @UiThread
  public ProductCard_ViewBinding(final ProductCard target, View source) {
    this.target = target;

    target.mLotImage = Utils.findRequiredViewAsType(source, R.id.lot_image, "field 'mLotImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buy_now_button, "field 'mBuyNowBtn' and method 'onBuyNowClick'");
    target.mBuyNowBtn = Utils.castView(view, R.id.buy_now_button, "field 'mBuyNowBtn'", LinearLayout.class);
    buyNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyNowClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_card_reminder_button, "field 'mReminderBtn' and method 'onReminderClick'");
    target.mReminderBtn = Utils.castView(view, R.id.product_card_reminder_button, "field 'mReminderBtn'", LinearLayout.class);
    reminderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReminderClick(v);
      }
    });
    target.mReminderImage = Utils.findRequiredViewAsType(source, R.id.product_card_reminder_image, "field 'mReminderImage'", ImageView.class);
    target.mReminderText = Utils.findRequiredViewAsType(source, R.id.product_card_reminder_text, "field 'mReminderText'", TextView.class);
    // The overlay is bound only for its click handler; ProductCard has no field for it, so it is
    // looked up without a cast.
    view = Utils.findRequiredView(source, R.id.lot_overlay, "method 'onImageClick'");
    overlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotImage = null;
    target.mBuyNowBtn = null;
    target.mReminderBtn = null;
    target.mReminderImage = null;
    target.mReminderText = null;

    // Removing the listeners from the stored views means they no longer call into the card after
    // unbind.
    buyNowView.setOnClickListener(null);
    buyNowView = null;
    reminderView.setOnClickListener(null);
    reminderView = null;
    overlayView.setOnClickListener(null);
    overlayView = null;
  }
}
