/*
 * Binds the reminder card view of a grouped reminder row holder and clears it on unbind. The
 * lookup is required, so a row layout without that view fails when binding.
 */
package com.tornerex.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;
import com.tornerex.widgets.LotReminderCardView;

public class LotsReminderGridFragment$GroupedReminderViewHolder_ViewBinding implements Unbinder {
  private LotsReminderGridFragment.GroupedReminderViewHolder target;

  @UiThread
  public LotsReminderGridFragment$GroupedReminderViewHolder_ViewBinding(
      LotsReminderGridFragment.GroupedReminderViewHolder target, View source) {
    this.target = target;

    target.mLotCardView = Utils.findRequiredViewAsType(source, R.id.lot_reminder_view, "field 'mLotCardView'", LotReminderCardView.class);
  }

  @Override
  public void unbind() {
    LotsReminderGridFragment.GroupedReminderViewHolder target = this.target;
    // Calling unbind twice throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLotCardView = null;
  }
}
