/*
 * Joins a base string and a slot number with a hyphen; for example, ("bid", 3) gives bid-3.
 */
package com.tornerex.utils;

public class SlotUtils {
    public static String formatSlotKey(String base, long slot) {
        return base + "-" + slot;
    }
}
