/*
 * Stacks the seller, shipping, description, special-offers and buyer-protection cards for one lot
 * and passes the same lot to each. The constructor inflates the layout into this vertical
 * LinearLayout, and ButterKnife fills the card fields in onFinishInflate, so bind and setContext
 * need inflation to have finished. The seller card also receives the source string and the hosting
 * LotDetailsFragment.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.fragments.lotdetails.LotDetailsFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;

public class LotDescription extends LinearLayout {

    @BindView(R.id.lot_description_shipping_card)
    LotCardShipping mLotCardShipping;
    @BindView(R.id.lot_description_description_card)
    LotCardDescription mLotCardDescription;
    @BindView(R.id.lot_description_buyer_protection_card)
    LotCardBuyerProtection mLotCardBuyerProtection;
    @BindView(R.id.lot_description_seller_card)
    LotCardSeller mLotCardSeller;
    @BindView(R.id.lot_special_offers)
    LotCardSpecialOffers mLotCardSpecialOffers;

    private Lot lot;
    private String source;

    public LotDescription(Context context) {
        super(context);
        this.init(context);
    }

    public LotDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public LotDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lot_description, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * There is no null check: each card's setLot gets the lot as given, and source goes only to
     * the seller card, after that card's lot is set.
     */
    public void bind(Lot lot, String source) {
        this.lot = lot;
        this.source = source;

        this.mLotCardSeller.setLot(this.lot);
        this.mLotCardShipping.setLot(this.lot);
        this.mLotCardDescription.setLot(this.lot);
        mLotCardSpecialOffers.setLot(this.lot);
        this.mLotCardBuyerProtection.setLot(this.lot);
        this.mLotCardSeller.setSource(this.source);
    }

    public LotCardSeller getSellerCard() {
        return mLotCardSeller;
    }

    /**
     * Only the seller card receives the fragment.
     */
    public void setContext(LotDetailsFragment context) {
        this.mLotCardSeller.setContext(context);
    }
}
