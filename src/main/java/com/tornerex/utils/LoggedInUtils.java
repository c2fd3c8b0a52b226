/*
 * Decides whether a user is logged in from the secret stored via SharedPreferencesUtil or a static
 * override flag. It gates access to the current User and its id, secret and country behind that
 * check, returning null when logged out. The secret and country getters also report a handled
 * exception to analytics in that case.
 */
package com.tornerex.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tornerex.models.User;

public class LoggedInUtils {

    // When true, the user counts as logged in regardless of the stored secret
    private static boolean loggedInOverride = false;

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SharedPreferencesUtil.getCurrentUserSecret()) || loggedInOverride;
    }

    @Nullable
    public static User getUser() {
        return isLoggedIn() ? User.getUser() : null;
    }

    @Nullable
    public static String getUserId() {
        String userId = null;
        if (isLoggedIn()) {
            userId = User.getUser().getId();

            // Falls back to the id kept by SharedPreferencesUtil when the User model's id is null
            // or empty.
            if (TextUtils.isEmpty(userId)) {
                userId = SharedPreferencesUtil.getCurrentUserId();
            }
        }
        return userId;
    }

    @Nullable
    public static String getUserSecret() {
        String userSecret = null;
        if (isLoggedIn()) {
            userSecret = SharedPreferencesUtil.getCurrentUserSecret();
        } else {
            // Being logged out is not thrown here: the exception is only printed and logged, and
            // the caller receives null.
            IllegalStateException n = new IllegalStateException(
                    "Trying to retrieve the user secret after the App is logged out");
            n.printStackTrace();
            AnalyticsUtil.logHandledException(n);
        }
        return userSecret;
    }

    @Nullable
    public static String getUserCountry() {
        String userCountry = null;
        if (isLoggedIn()) {
            userCountry = User.getUser().getCountry();
        } else {
            IllegalStateException n = new IllegalStateException(
                    "Trying to retrieve the user country after the App is logged out");
            n.printStackTrace();
            AnalyticsUtil.logHandledException(n);
        }
        return userCountry;
    }
}
