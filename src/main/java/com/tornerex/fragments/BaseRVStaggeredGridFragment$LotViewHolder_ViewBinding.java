/*
 * Binds a LotViewHolder's card field to the lot_card_view view in the holder's item view, and
 * clears that field on unbind.
 */
package com.tornerex.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.LotCardView;

public class BaseRVStaggeredGridFragment$LotViewHolder_ViewBinding implements Unbinder {
  private BaseRVStaggeredGridFragment.LotViewHolder target;

  @UiThread
  public BaseRVStaggeredGridFragment$LotViewHolder_ViewBinding(BaseRVStaggeredGridFragment.LotViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a LotCardView, naming the
    // field in its message.
    target.mLotCardView = Utils.findRequiredViewAsType(source, R.id.lot_card_view, "field 'mLotCardView'", LotCardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRVStaggeredGridFragment.LotViewHolder target = this.target;
    // A second unbind fails because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotCardView = null;
  }
}
