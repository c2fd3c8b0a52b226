/*
 * A plain event object holding a seller id and that seller's lots. A receiver compares getSellerId
 * with its own page's seller before taking getLots.
 */
package com.tornerex.event.lot;

import com.tornerex.models.Lot;

import java.util.List;

/**
 * Event carrying a seller's storefront lots, so each lot-detail page takes only its own seller's.
 */
public class SellerLotsEvent {

    String sellerId;

    List<Lot> lots;

    public SellerLotsEvent(String sellerId, List<Lot> lots) {
        this.sellerId = sellerId;
        this.lots = lots;
    }

    public String getSellerId() {
        return sellerId;
    }

    public List<Lot> getLots() {
        return lots;
    }
}
