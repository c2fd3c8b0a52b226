/*
 * Plain RecyclerView holder that only wraps the inflated lot card view.
 */
package com.tornerex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder for lot cards.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    public CardViewHolder(View itemView) {
        super(itemView);
    }
}
