/*
 * Maps US state names to abbreviations and back, using two parallel string-array resources. Both
 * maps are static and filled lazily on the first lookup: getStateName loads them and then reads
 * the abbreviation-to-name map.
 */
package com.tornerex.utils;

import android.content.Context;

import com.tornerex.jewelry.R;

import java.util.HashMap;
import java.util.Map;

public class StateUtil {
    private static final Map<String, String> stateToAbbrMap = new HashMap<>(75);
    private static final Map<String, String> abbrToStateMap = new HashMap<>(75);

    private static final Map<String, String> provinceNameMap = new HashMap<>(15);
    private static final Map<String, String> provinceAbbrMap = new HashMap<>(15);

    private static final Map<String, String> countryNameMap = new HashMap<>(10);
    private static final Map<String, String> countryAbbrMap = new HashMap<>(10);

    /**
     * Fills the maps only when both are empty, so repeat calls skip the resource reads. Pairs are
     * matched by index, and a repeated name or abbreviation keeps the value from the last pair.
     */
    private static void populateStateMaps(Context context, Map<String, String> stateMap, Map<String, String> abbrMap, int stateArrayId, int abbrArrayId) {
        if (stateMap.isEmpty() && abbrMap.isEmpty()) {
            String[] states = context.getResources().getStringArray(stateArrayId);
            String[] abbr = context.getResources().getStringArray(abbrArrayId);
            // Mismatched lengths would pair names with the wrong abbreviations, so the method
            // throws and names both resources.
            if (states.length != abbr.length) {
                String stateResource = context.getResources().getResourceEntryName(stateArrayId);
                String abbrResource = context.getResources().getResourceEntryName(abbrArrayId);
                throw new RuntimeException("String arrays '" + stateResource + "' and '" + abbrResource + "' must be the same size");
            }
            for (int i = 0, l = states.length; i < l; i++) {
                stateMap.put(states[i], abbr[i]);
                abbrMap.put(abbr[i], states[i]);
            }
        }
    }

    public static void loadStateMaps(Context context) {
        populateStateMaps(context, stateToAbbrMap, abbrToStateMap, R.array.us_states, R.array.us_states_abbr);
    }

    public static String getStateName(Context context, String abbr) {
        loadStateMaps(context);
        // Returns null for an abbreviation not in the array; the lookup is case-sensitive.
        return abbrToStateMap.get(abbr);
    }
}
