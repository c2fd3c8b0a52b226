/*
 * Turns a JSON array of single-key objects into an ordered list of key/value string pairs. Each
 * array element yields one pair, in array order, and getReasons returns that same mutable list.
 */
package com.tornerex.models.lot;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Used for reports
public class ReportReasons {
    private final List<AbstractMap.SimpleEntry<String, String>> reasons = new ArrayList<>();

    public ReportReasons(@NonNull JsonArray array) {
        for (int i = 0; i < array.size(); i += 1) {
            // take the first entry of each JSON object in the array
            Map.Entry<String, JsonElement> entry = array.get(i).getAsJsonObject().entrySet().iterator().next();
            // An object with no keys makes next() throw NoSuchElementException, and any keys after
            // the first are ignored.
            reasons.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().getAsString()));
        }
    }

    public List<AbstractMap.SimpleEntry<String, String>> getReasons() {
        return reasons;
    }
}
