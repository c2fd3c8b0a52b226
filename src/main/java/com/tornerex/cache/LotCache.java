/*
 * Process-wide cache, created on the first getInstance call, holding up to 50 lots keyed by lot
 * id; when it is full, LruCache drops the least recently used lot.
 */
package com.tornerex.cache;

import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

import com.tornerex.models.Lot;

public final class LotCache {

    private static LotCache instance;
    private final LruCache<Long, Lot> cache = new LruCache<>(50);

    private LotCache() {
    }

    public static LotCache getInstance() {
        if (instance == null) {
            instance = new LotCache();
        }
        return instance;
    }

    public void addLot(@NonNull Lot lot) {
        if (lot != null) {
            cache.put(lot.getId(), lot);
        }
    }
}
