/*
 * Fills the seven view fields of LotDetailSlotView from the inflated layout and clears them again.
 * The constructor looks up each child by id in source and throws, with a message naming the field,
 * if a view is missing or has the wrong type. unbind nulls every field and may run only once; a
 * second call throws because target is already cleared.
 */
package com.tornerex.widgets.slot;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class LotDetailSlotView_ViewBinding implements Unbinder {
    private LotDetailSlotView target;

    @UiThread
    public LotDetailSlotView_ViewBinding(LotDetailSlotView target, View source) {
        this.target = target;

        target.mBidBtn = Utils.findRequiredViewAsType(source, R.id.lot_details_bid_btn, "field 'mBidBtn'", Button.class);
        target.mOutbidButton = Utils.findRequiredViewAsType(source, R.id.lot_details_outbid_button, "field 'mOutbidButton'", Button.class);
        target.mLotDetailsBidCountLb = Utils.findRequiredViewAsType(source, R.id.lot_details_bid_count, "field 'mLotDetailsBidCountLb'", TextView.class);
        target.mLotDetailsPercentageOffLb = Utils.findRequiredViewAsType(source, R.id.lot_details_off, "field 'mLotDetailsPercentageOffLb'", TextView.class);
        target.mLotDetailsRetailPriceLb = Utils.findRequiredViewAsType(source, R.id.lot_details_retail_price, "field 'mLotDetailsRetailPriceLb'", TextView.class);
        // The timer indicator is used only as a plain View, so it is looked up without a type
        // check.
        target.mTimerIndicator = Utils.findRequiredView(source, R.id.lot_details_timer_indicator, "field 'mTimerIndicator'");
        target.mBidBtnProgress = Utils.findRequiredViewAsType(source, R.id.lot_details_progress, "field 'mBidBtnProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        LotDetailSlotView target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBidBtn = null;
        target.mOutbidButton = null;
        target.mLotDetailsBidCountLb = null;
        target.mLotDetailsPercentageOffLb = null;
        target.mLotDetailsRetailPriceLb = null;
        target.mTimerIndicator = null;
        target.mBidBtnProgress = null;
    }
}
