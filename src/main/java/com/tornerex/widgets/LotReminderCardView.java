/*
 * Makes a lot card variant that hands its reminder click to the listener as a plain card click
 * through onLotCardClick, passing the tapped view, this card and its lot.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * LotCardView that forwards reminder clicks to its listener.
 */
public class LotReminderCardView extends LotCardView {
    public LotReminderCardView(Context context) {
        super(context);
    }

    public LotReminderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotReminderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onReminderClick(View view) {
        // With no listener set, the click is ignored.
        if (listener != null) {
            listener.onLotCardClick(view, this, lot);
        }
    }
}
