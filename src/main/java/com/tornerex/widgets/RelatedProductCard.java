/*
 * Makes a ProductCard variant that only swaps the inflated layout for related_product_card.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tornerex.jewelry.R;

public class RelatedProductCard extends ProductCard {
    public RelatedProductCard(Context context) {
        super(context);
    }

    public RelatedProductCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelatedProductCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This runs from the ProductCard constructors in place of the parent's version. ButterKnife
     * falls back to ProductCard's binding, so this layout needs every id that binding requires.
     */
    @Override
    protected void initView(Context context) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.related_product_card, this, true);
        setUseCompatPadding(true);
        setRadius(0);
    }
}
