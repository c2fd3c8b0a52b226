/*
 * Assigns the five lot-detail card fields of a LotDescription from views under source and clears
 * them again in unbind; ButterKnife.bind in LotDescription.onFinishInflate creates it. Each lookup
 * is required and typed, so a missing id or a mismatched card class fails at binding time.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class LotDescription_ViewBinding implements Unbinder {
  private LotDescription target;

  @UiThread
  public LotDescription_ViewBinding(LotDescription target, View source) {
    this.target = target;

    target.mLotCardShipping = Utils.findRequiredViewAsType(source, R.id.lot_description_shipping_card, "field 'mLotCardShipping'", LotCardShipping.class);
    target.mLotCardDescription = Utils.findRequiredViewAsType(source, R.id.lot_description_description_card, "field 'mLotCardDescription'", LotCardDescription.class);
    target.mLotCardBuyerProtection = Utils.findRequiredViewAsType(source, R.id.lot_description_buyer_protection_card, "field 'mLotCardBuyerProtection'", LotCardBuyerProtection.class);
    target.mLotCardSeller = Utils.findRequiredViewAsType(source, R.id.lot_description_seller_card, "field 'mLotCardSeller'", LotCardSeller.class);
    target.mLotCardSpecialOffers = Utils.findRequiredViewAsType(source, R.id.lot_special_offers, "field 'mLotCardSpecialOffers'", LotCardSpecialOffers.class);
  }

  @Override
  public void unbind() {
    LotDescription target = this.target;
    // Calling unbind twice throws, since the first call nulls target; this view has no click
    // listeners, so only the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotCardShipping = null;
    target.mLotCardDescription = null;
    target.mLotCardBuyerProtection = null;
    target.mLotCardSeller = null;
    target.mLotCardSpecialOffers = null;
  }
}
