/*
 * Binds the card view of a catalog grid row holder from its item view and releases it again on
 * unbind. The lookup is optional, so a row inflated without that view, such as the reminder
 * notice, keeps a null card.
 */
package com.tornerex.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.LotCardView;

public class LotsCatalogGridFragment$CatalogViewHolder_ViewBinding implements Unbinder {
  private LotsCatalogGridFragment.CatalogViewHolder target;

  @UiThread
  public LotsCatalogGridFragment$CatalogViewHolder_ViewBinding(LotsCatalogGridFragment.CatalogViewHolder target,
      View source) {
    this.target = target;

    target.mLotCardView = Utils.findOptionalViewAsType(source, R.id.lot_card_view, "field 'mLotCardView'", LotCardView.class);
  }

  @Override
  public void unbind() {
    LotsCatalogGridFragment.CatalogViewHolder target = this.target;
    // A second unbind call fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotCardView = null;
  }
}
