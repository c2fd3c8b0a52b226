package com.tornerex.models.slot;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Filled by Gson. The refresh checks use epoch seconds.
 */
public class UniversalSlotsConfig {
    // Analytics values sent with the slots
    @SerializedName("analytics")
    private Map<String, Object> analytics;

    // Lot ids that trigger a refresh when the user reaches them
    @SerializedName("refresh_when_reach_lot_ids")
    private long[] refreshLotIds;

    // This is the actual set for containing the lot ids
    private Set<Long> refreshLotIdSet = null;

    // Records when the slots were last refreshed, in seconds.
    private long lastRefreshedAt;

    // Timeout for refreshing lots update. 5 minutes
    private long refreshIntervalSeconds = 300;

    /**
     * Stamping now means shouldRefresh stays false for the first 300 seconds.
     */
    public UniversalSlotsConfig() {
        setLastRefreshedAt();
    }

    public Map<String, Object> getAnalytics() {
        if (analytics == null) {
            analytics = new HashMap<>();
        }
        return analytics;
    }

    /**
     * An empty array is treated like a missing one.
     */
    private long[] getRefreshLotIds() {
        return (refreshLotIds != null && refreshLotIds.length > 0) ? refreshLotIds : null;
    }

    public void setLastRefreshedAt() {
        this.lastRefreshedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Checks interval only. If you want to check the ids, use {@link #shouldRefreshWithId(long)}.
     */
    public final boolean shouldRefresh() {
        final long currentTimeInSeconds =
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Strictly greater, e.g. refreshed at 1000 gives true from 1301.
        return currentTimeInSeconds > lastRefreshedAt + refreshIntervalSeconds;
    }

    /**
     * Checks if current slot set shall be refreshed.
     */
    public final boolean shouldRefreshWithId(final long currentLotId) {
        // Build the set lazily.
        if (refreshLotIdSet == null) {
            // Built once. Later changes to refreshLotIds are not seen. A missing list gives an
            // empty set, so the result is always false.
            long[] ids = getRefreshLotIds();
            refreshLotIdSet = new HashSet<>();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    refreshLotIdSet.add(ids[i]);
                }
            }
        }
        return refreshLotIdSet.contains(currentLotId);
    }
}
