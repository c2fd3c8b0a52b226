package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A container for recent popular search terms and recent user searches.
 */
public class SearchPopularTerms {

    /**
     * Gson leaves either list null when its key is missing from the response.
     */
    @SerializedName("recent_popular")
    private List<String> recentPopularTerms;
    @SerializedName("recent_user_searches")
    private List<String> recentUserSearches;

    public List<String> getRecentPopularTerms() {
        return recentPopularTerms;
    }

    public List<String> getRecentUserSearches() {
        return recentUserSearches;
    }

}
