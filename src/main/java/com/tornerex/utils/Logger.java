/*
 * Writes to Android's log under one fixed tag, so a single filter shows every line. Several names
 * per level lead to the same call: debug and c write debug lines, info and log write info lines,
 * and logException goes to error.
 */
package com.tornerex.utils;

import android.util.Log;

/**
 * The app's log, all under one tag.
 */
public final class Logger {

    private static final String TAG = "Tornerex";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        d(message);
    }

    public static void c(String message) {
        d(message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        i(message);
    }

    public static void log(String message) {
        i(message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable t) {
        // The throwable's own message becomes the log text, followed by its stack trace.
        Log.e(TAG, t.getMessage(), t);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logException(String message, Throwable t) {
        error(message, t);
    }
}
