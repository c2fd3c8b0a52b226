/*
 * Callbacks a lot card fires for a tap, a long press or its reminder button, each passing the card
 * and its Lot.
 */
package com.tornerex.interfaces;

import android.view.View;

import com.tornerex.models.Lot;

public interface LotCardOnClickListener {
  void onLotCardClick(View view, ILotCardView cardView, Lot lot);
  void onLotCardLongClick(View view, ILotCardView cardView, Lot lot);
  void onReminderClick(ILotCardView cardView, Lot lot);
}
