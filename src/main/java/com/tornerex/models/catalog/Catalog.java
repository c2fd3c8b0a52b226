/*
 * Gson-mapped holder for the lots under the JSON key "lots", with no other state.
 */
package com.tornerex.models.catalog;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

public class Catalog {
    @SerializedName("lots")
    private List<Lot> lots;

    public List<Lot> getLots() {
        return lots;
    }

}
