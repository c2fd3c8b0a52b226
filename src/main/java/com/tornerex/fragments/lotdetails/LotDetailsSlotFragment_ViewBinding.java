/*
 * Adds the optional slot bid button to the parent binding. If the layout has a bid button, its
 * taps are routed to LotDetailsSlotFragment.onSlotBidBtnClicked through a debouncing listener.
 */
package com.tornerex.fragments.lotdetails;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.tornerex.jewelry.R;

public class LotDetailsSlotFragment_ViewBinding extends LotDetailsFragment_ViewBinding {
  private LotDetailsSlotFragment target;

  private View bidButtonView;

  @UiThread
  public LotDetailsSlotFragment_ViewBinding(final LotDetailsSlotFragment target, View source) {
    super(target, source);

    this.target = target;

    // findViewById returns null for layouts without a bid button, and then no listener is
    // attached.
    View view = source.findViewById(R.id.lot_details_bid_btn);
    if (view != null) {
      bidButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onSlotBidBtnClicked();
        }
      });
    }
  }
}
