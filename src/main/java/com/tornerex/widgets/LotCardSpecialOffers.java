/*
 * Fills a lot card with one bulleted row per upsell offer attached to the lot, or hides the whole
 * card when the lot has none. The rows container is looked up once inflation finishes, and
 * bindContent rebuilds the rows from the lot each time it runs. The other overrides supply the
 * card's title text, title icon and layout resource.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.Upsell;
import com.tornerex.utils.TextUtil;

public class LotCardSpecialOffers extends LotCardBaseNew {
    private ViewGroup offersContainer;

    public LotCardSpecialOffers(Context context) {
        super(context);
    }

    public LotCardSpecialOffers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardSpecialOffers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        offersContainer = (ViewGroup) findViewById(R.id.layout_special_offers);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.payment_special_offers);
    }

    @Override
    protected void bindContent() {
        // A null or empty upsell list collapses the card with GONE, so no empty header is left on
        // screen.
        if (getLot().getUpsells() == null || getLot().getUpsells().size() <= 0) {
            setVisibility(GONE);
        } else {
            // Clearing first means that binding the same card twice gives one row per upsell
            // instead of duplicates.
            offersContainer.removeAllViews();
            for (int i = 0; i < getLot().getUpsells().size(); i++) {
                // Passing attachToRoot false lets the row take layout params from the container
                // before addView attaches it.
                View upsellLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_upsell_info_lot_card, offersContainer, false);
                TextView description = (TextView) upsellLayout.findViewById(R.id.txt_upsell_description);
                description.setText(TextUtil.prependBullet(((Upsell) getLot().getUpsells().get(i)).getDescription()));
                offersContainer.addView(upsellLayout);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.lot_card_special_offers;
    }

    @Override
    protected int getTitleIconResId() {
        return com.tornerex.R.drawable.ic_lot_modal_special_offers;
    }
}
