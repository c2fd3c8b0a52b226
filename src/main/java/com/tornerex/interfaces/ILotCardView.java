/*
 * Contract for a card view that shows one Lot, dims it, toggles its reminder button and reports
 * clicks.
 */
package com.tornerex.interfaces;

import com.tornerex.models.Lot;

public interface ILotCardView {

  void setLot(Lot lot);
  long getLotId();

  void setLotDimmed(boolean dimmed);

  void setReminderButtonEnabled(boolean enabled);

  void setLotCardOnClickListener(LotCardOnClickListener listener);
}
