/*
 * Enum singleton that holds a process-wide map from tracking parameter names to values; adding a
 * name again overwrites its earlier value.
 */
package com.tornerex.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds advertisement or reference tracking params
 */
public enum TrackingUtil {
    INSTANCE;

    private Map<String, String> mTrackingMap;

    TrackingUtil(){
        mTrackingMap = new HashMap<>();
    }

    public Set<Map.Entry<String, String>> getTrackingMapEntrySet(){
        // Returns the map's live entry-set view rather than a copy, so params added later show up
        // in it.
        return mTrackingMap.entrySet();
    }

    public void addTrackingParam(String paramName, String paramValue){
        mTrackingMap.put(paramName, paramValue);
    }

}
