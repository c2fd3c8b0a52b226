/*
 * Holds the related lots Gson reads from the "related" key, plus a lot id set separately through
 * setLotId; the Parcel constructor restores only the lot list.
 */
package com.tornerex.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelatedProducts {
  private long lotId;
  @SerializedName("related") private List<Lot> lots;

  protected RelatedProducts(Parcel in) {
    lots = in.createTypedArrayList(Lot.CREATOR);
  }

  public List<Lot> getLots() {
    return lots;
  }

  public long getLotId() {
    return lotId;
  }

  public void setLotId(final long lotId) {
    this.lotId = lotId;
  }
}
