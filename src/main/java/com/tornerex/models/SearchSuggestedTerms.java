/*
 * Holds one suggested search term as a label plus a detail string, both filled from JSON by Gson.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

/**
 * A container for suggested search terms
 */
public class SearchSuggestedTerms {

    @SerializedName("label")
    private String label;
    @SerializedName("detail")
    private String detail;

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }
}
