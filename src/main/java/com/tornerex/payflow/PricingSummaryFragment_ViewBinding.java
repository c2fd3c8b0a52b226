/*
 * Looks up the pricing_breakdown LinearLayout in the given root view and assigns it to the
 * fragment's mPricingBreakdown field, and fails if the view is missing or of another type. unbind
 * nulls the field and the stored target; a second call throws IllegalStateException.
 */
package com.tornerex.payflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class PricingSummaryFragment_ViewBinding implements Unbinder {
  private PricingSummaryFragment target;

  @UiThread
  public PricingSummaryFragment_ViewBinding(PricingSummaryFragment target, View source) {
    this.target = target;

    target.mPricingBreakdown = Utils.findRequiredViewAsType(source, R.id.pricing_breakdown, "field 'mPricingBreakdown'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PricingSummaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPricingBreakdown = null;
  }
}
