/*
 * Formats view bounds and sizes as short strings for log lines; nothing is stored or logged here.
 */
package com.tornerex.utils;

/**
 * Text forms of view geometry for the layout log.
 */
public final class LoggerUtils {

    private LoggerUtils() {
    }

    /**
     * e.g. "bounds: (0, 0, 100, 50)"
     */
    public static String formatBounds(int l, int t, int r, int b) {
        // The values appear in the order given: left, top, right, bottom.
        return "bounds: (" + l + ", " + t + ", " + r + ", " + b + ")";
    }

    /**
     * e.g. "size: 100x50"
     */
    public static String formatSize(int width, int height) {
        return "size: " + width + "x" + height;
    }
}
