/*
 * Connects LotCardDescription to its inflated views. The constructor finds each required view by
 * id, assigns it to the target's field and wires the more_button click to onMoreBtnClicked. unbind
 * clears those fields and the listener, and it may run only once.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.product.ProductSizeChartView;

public class LotCardDescription_ViewBinding implements Unbinder {
  private LotCardDescription target;

  private View moreButtonView;

  @UiThread
  public LotCardDescription_ViewBinding(LotCardDescription target, View source) {
    this.target = target;

    View view;
    // Each required lookup names the quoted field if the id is missing or has another type.
    target.mLotTitle = Utils.findRequiredViewAsType(source, R.id.txt_lot_title, "field 'mLotTitle'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.lot_description_card_text_view, "field 'mDescriptionTextView'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.horizontal_divider, "field 'mDivider'");
    target.mMoreButtonTextView = Utils.findRequiredViewAsType(source, R.id.more_button_text, "field 'mMoreButtonTextView'", TextView.class);
    target.mMoreButtonImageView = Utils.findRequiredViewAsType(source, R.id.more_button_image, "field 'mMoreButtonImageView'", ImageView.class);
    target.mProductSizeChartView = Utils.findRequiredViewAsType(source, R.id.lot_sizing_chart, "field 'mProductSizeChartView'", ProductSizeChartView.class);
    view = Utils.findRequiredView(source, R.id.more_button, "method 'onMoreBtnClicked'");
    moreButtonView = view;
    // The debouncing listener filters out rapid repeat clicks, so quick taps toggle the
    // description once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LotCardDescription target = this.target;
    // target also acts as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotTitle = null;
    target.mDescriptionTextView = null;
    target.mDivider = null;
    target.mMoreButtonTextView = null;
    target.mMoreButtonImageView = null;
    target.mProductSizeChartView = null;

    // The stored button reference is needed here because the target has no field for more_button.
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
  }
}
