/*
 * Converts between the server's date strings and Date or millisecond values, and measures spans
 * against the device clock read through now. All parsing and formatting share SERVER_DATE_FORMAT,
 * whose Z takes an offset such as +0100.
 */
package com.tornerex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them (the same pattern GsonUtil gives Gson), and the device clock.
 */
public final class DateUtil {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DateUtil() {
    }

    public static Date now() {
        return new Date();
    }

    public static Date getCurrentDate() {
        return now();
    }

    public static Date parseDate(String date) throws ParseException {
        // A new formatter on each call, since SimpleDateFormat holds state and is not thread-safe;
        // Locale.US keeps digits the same on every device. Text that doesn't match the pattern
        // throws ParseException.
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
    }

    public static long parseMillis(String date) throws ParseException {
        return parseDate(date).getTime();
    }

    public static long parseToMillis(String date) throws ParseException {
        return parseMillis(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * False when the date is empty or cannot be parsed.
     */
    public static boolean isInFuture(String date) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        try {
            return parseDate(date).after(now());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Negative once the date has passed.
     */
    public static long getMillisUntil(Date date) {
        // e.g. a date 5000 ms ahead gives 5000, and one 2000 ms past gives -2000.
        return date.getTime() - getCurrentDate().getTime();
    }

    public static long getMillisSince(Date date) {
        return getCurrentDate().getTime() - date.getTime();
    }

    /**
     * e.g. "2 hours ago", to the minute.
     */
    public static CharSequence getRelativeTime(Context context, long time, long now) {
        // The caller supplies now, so the span is measured from that instant; at minute
        // resolution, gaps shorter than a minute are never shown in seconds.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
    }
}
