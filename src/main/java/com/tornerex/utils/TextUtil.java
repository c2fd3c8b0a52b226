/*
 * Small string helpers: capitalize the first letter, cut a string to a length set in resources
 * with an ellipsis, and add a leading bullet.
 */
package com.tornerex.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tornerex.jewelry.R;

import java.util.Locale;

/**
 * Various text manipulation utilities
 */
public final class TextUtil {
    /**
     * Read from resources on the first truncate call and cached; later calls ignore the context
     * they pass.
     */
    private static Integer maxFilterLength = null;

    public static String capitalize(String string) {
        // Upper-cases the first character and lower-cases the rest in the default locale, so
        // mARKET gives Market; an empty string comes back unchanged.
        return string.length() == 0 ? string :
                string.substring(0, 1).toUpperCase(Locale.getDefault()) + string.substring(1).toLowerCase(Locale.getDefault());
    }

    public static String truncateToMaxLength(@NonNull String string, Context context) {
        if (maxFilterLength == null) {
            maxFilterLength = context.getResources().getInteger(R.integer.max_length_of_filter);
        }

        // With a limit of 5, abcdefg becomes abcde..., so the result can be three characters
        // longer than the limit.
        if (string.length() > maxFilterLength) {
            string = string.substring(0, maxFilterLength) + "...";
        }

        return string;
    }

    public static String prependBullet(String in){
        return "\u2022" + in;
    }

}
