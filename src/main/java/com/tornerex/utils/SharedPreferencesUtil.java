/*
 * Keeps app settings, the signed-in user's id and secret, timestamps and a JSON list of emails
 * that have signed in, all in the default shared preferences. Every access goes through
 * getPreferences, which opens the preferences once and caches them in a static field. Every setter
 * writes with apply, so the new value is visible in memory at once and saved to disk in the
 * background. The nested enums build prefixed key strings: Event keys hold first-occurrence
 * timestamps, UpdateKey keys hold update timestamps plus derived expired and invalid flags, and
 * SetKey keys name string sets. saveCurrentUser feeds addLoggedUser, while clearUserSession and
 * clearUpdateKeys each remove a group of keys in one edit.
 */
package com.tornerex.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tornerex.Config;
import com.tornerex.application.TornerexApplication;
import com.tornerex.models.User;

import java.util.HashSet;
import java.util.Set;

/**
 * Accessors for values kept in the default shared preferences
 */
public class SharedPreferencesUtil {

    /**
     * Filled on the first getPreferences call and reused after that; every accessor here reads it
     * through that method rather than directly.
     */
    private static SharedPreferences prefs;

    public static void setAppsFlyerId(String appsFlyerId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("appsflyer_id", appsFlyerId);
        editor.apply();
    }

    public static String getAppsFlyerId() {
        // Returns null when nothing was saved, unlike getAdvertisingId, which falls back to an
        // empty string.
        return getPreferences().getString("appsflyer_id", null);
    }

    public static void setAdvertisingId(String advertisingId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("advertising_id", advertisingId);
        editor.apply();
    }

    public static String getAdvertisingId() {
        // The empty-string default means callers get a non-null value whenever the key is absent.
        return getPreferences().getString("advertising_id", "");
    }

    /**
     * The id and secret go in one batched edit, and the email is then added to the logged-users
     * list by a second, separate write.
     */
    public static void saveCurrentUser(User user) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("current_user_id", user.getId());
        editor.putString("current_user_secret", user.getSecret());
        editor.apply();
        // An empty or null email skips the list, so a user saved without an email is never listed
        // by getLoggedUsers.
        if (!TextUtils.isEmpty(user.getEmail())) {
            addLoggedUser(user.getEmail());
        }
    }

    public static String getCurrentUserId() {
        return getPreferences().getString("current_user_id", null);
    }

    public static String getCurrentUserSecret() {
        return getPreferences().getString("current_user_secret", null);
    }

    /**
     * True while the event's key still reads the default 0, which holds until markEventRecorded
     * stores a time.
     */
    public static boolean isEventUnrecorded(Event event) {
        return isKeyUnset(event.getKey());
    }

    public static void markEventRecorded(Event event) {
        setKeyTimestampNow(event.getKey());
    }

    /**
     * 0 is both the default and the unset marker, so a key holding exactly 0 counts as unset in
     * isKeyUnset.
     */
    public static long getKeyTimestamp(String key) {
        return getPreferences().getLong(key, 0);
    }

    public static boolean isKeyUnset(String key) {
        return getKeyTimestamp(key) == 0;
    }

    /**
     * Stores wall-clock milliseconds, which are well above 0 on a running device, so the key then
     * reads as set.
     */
    public static void setKeyTimestampNow(String key) {
        getPreferences().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * Same write as setKeyTimestampNow, under the prefixed enum key; for example, INVOICES writes
     * update_key_invoices.
     */
    public static void recordUpdate(UpdateKey key) {
        getPreferences().edit().putLong(key.getKey(), System.currentTimeMillis()).apply();
    }

    /**
     * Writes under the key with _invalid appended; for example, AUTH_CHECK writes
     * update_key_auth_check_invalid.
     */
    public static void setUpdateInvalid(UpdateKey key, boolean invalid) {
        getPreferences().edit().putBoolean(key.getInvalidKey(), invalid).apply();
    }

    public static void clearUpdateKeys() {
        // Update keys outside the enum are listed in this string set; the empty HashSet default
        // makes the second loop run zero times when no such set is stored.
        Set<String> keys = getPreferences().getStringSet(SetKey.OTHER_UPDATE_KEYS.getKey(), new HashSet<String>());
        SharedPreferences.Editor editor = getPreferences().edit();
        // clear regular keys
        for (UpdateKey key : UpdateKey.values()) {
            // Each enum key is removed together with its _expired and _invalid variants, so no
            // stale flag outlives its timestamp.
            editor.remove(key.getKey());
            editor.remove(key.getExpiredKey());
            editor.remove(key.getInvalidKey());
        }
        // clear other keys
        for (String key : keys) {
            // Keys from the set get the same three removals through the static suffix helpers,
            // which append the same suffixes as the enum's instance methods.
            editor.remove(key);
            editor.remove(UpdateKey.getExpiredKey(key));
            editor.remove(UpdateKey.getInvalidKey(key));
        }
        // clear set of other keys
        editor.remove(SetKey.OTHER_UPDATE_KEYS.getKey());
        // All removals are applied in one batch, including the set that names the extra keys.
        editor.apply();
    }

    /**
     * Drops the paid-ids set, the current id and secret, and the reminder-tutorial flag; the
     * logged-users email list and the update keys stay in place.
     */
    public static void clearUserSession() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(SetKey.PAID_IDS.getKey());
        editor.remove("current_user_id");
        editor.remove("current_user_secret");
        editor.remove("reminder_tutorial_shown");
        editor.apply();
    }

    public static void setDatabaseVersion(long dbVersion) {
        getPreferences().edit().putLong("database_version", dbVersion).apply();
    }

    public static long getDatabaseVersion() {
        // Returns 0 when no version was ever saved.
        return getPreferences().getLong("database_version", 0);
    }

    public static void setBuildNumber(int versionCode) {
        getPreferences().edit().putInt("build_number", versionCode).apply();
    }

    public static int getBuildNumber() {
        return getPreferences().getInt("build_number", 0);
    }

    public static boolean isReminderTutorialShown() {
        return getPreferences().getBoolean("reminder_tutorial_shown", false);
    }

    /**
     * clearUserSession removes this flag, so it reads false again after the session is cleared.
     */
    public static void setReminderTutorialShown(boolean isAuctionDetailsTutorialShown) {
        getPreferences().edit().putBoolean("reminder_tutorial_shown", isAuctionDetailsTutorialShown).apply();
    }

    public static void setInstallBuildNumber(int buildNumber) {
        getPreferences().edit().putInt("install_build_number", buildNumber).apply();
    }

    public static void saveLastPausedActivity(String activity, long msTime) {
        // The activity name and pause time are written in one apply, so the two are always saved
        // together.
        getPreferences().edit().putString("lastPausedActivity", activity).putLong("lastPausedTimeMillis", msTime).apply();
    }

    public static String getLastPausedActivity() {
        return getPreferences().getString("lastPausedActivity", null);
    }

    public static boolean isMonkeyMode() {
        return getPreferences().getBoolean("monkey", false);
    }

    public static void setMonkeyMode(boolean isMonkey) {
        getPreferences().edit().putBoolean("monkey", isMonkey).apply();
    }

    public static String getMonkeyUser() {
        // getMonkeyUser and setMonkeyUser both use the key mokey_user, so they stay paired; the
        // result is an empty string when nothing is stored.
        return getPreferences().getString("mokey_user", "");
    }

    public static void setMonkeyUser(String email) {
        getPreferences().edit().putString("mokey_user", email).apply();
    }

    public static String getMonkeyPassword() {
        return getPreferences().getString("monkey_password", "");
    }

    public static void setMonkeyPassword(String password) {
        getPreferences().edit().putString("monkey_password", password).apply();
    }

    public static String getHost() {
        // Falls back to a built-in default host until setHost stores another.
        return getPreferences().getString("host", "marketplace.example");
    }

    public static void setHost(String host) {
        getPreferences().edit().putString("host", host).apply();
    }

    public static String getConnectionScheme() {
        // Despite the key name, this holds the scheme string itself and defaults to https.
        return getPreferences().getString("enable_secure_connection", "https");
    }

    public static void setConnectionScheme(String connectionScheme) {
        getPreferences().edit().putString("enable_secure_connection", connectionScheme).apply();
    }

    @Nullable
    public static String[] getLoggedUsers() {
        // The value is a JSON array string of emails. The result is null when nothing is stored or
        // when the stored JSON is not an array, and a zero-length array for [].
        String loggedUsers = getPreferences().getString("logged_users", null);
        String[] loggedUsersArray = null;
        if (loggedUsers != null) {
            // Malformed JSON makes the Gson parser throw here, and this method does not catch it.
            JsonElement jsonParsed = new JsonParser().parse(loggedUsers);
            if (jsonParsed.isJsonArray()) {
                JsonArray loggedUsersJsonArray = jsonParsed.getAsJsonArray();
                loggedUsersArray = new String[loggedUsersJsonArray.size()];
                for (int i = 0; i < loggedUsersJsonArray.size(); i++) {
                    loggedUsersArray[i] = loggedUsersJsonArray.get(i).getAsString();
                }
            }
        }
        return loggedUsersArray;
    }

    public static void removeLoggedUser(String userEmail) {
        String loggedUsers = getPreferences().getString("logged_users", null);
        // An absent list only leaves a breadcrumb; nothing is written in that case.
        if (loggedUsers == null) {
            AnalyticsUtil.logBreadcrumb("Why did we try to remove an account from the cache if the cache is empty?");
        } else {
            JsonElement jsonParsed = new JsonParser().parse(loggedUsers);
            if (jsonParsed.isJsonArray()) {
                JsonArray loggedUsersJsonArray = jsonParsed.getAsJsonArray();
                boolean accountRemovedFromCache = false;
                for (int i = 0; i < loggedUsersJsonArray.size(); i++) {
                    // Matching ignores case, as in addLoggedUser, so the stored spelling need not
                    // match the caller's.
                    if (loggedUsersJsonArray.get(i).getAsString().equalsIgnoreCase(userEmail)) {
                        loggedUsersJsonArray.remove(i);
                        accountRemovedFromCache = true;
                    }
                }
                // The array is written back even when nothing matched; a stored value that is not
                // an array is left untouched and nothing is reported.
                getPreferences().edit().putString("logged_users", loggedUsersJsonArray.toString()).apply();
                if (!accountRemovedFromCache) {
                    AnalyticsUtil.reportException(new RuntimeException("We couldn't found an account to remove from the cache"));
                }
            }
        }
    }

    /**
     * Appends an email to the JSON list unless an entry already matches it ignoring case; for
     * example, stored ["X"] plus "x" leaves the list unchanged.
     */
    private static void addLoggedUser(String userEmail) {
        String loggedUsers = getPreferences().getString("logged_users", null);
        JsonArray loggedUsersJsonArray;
        JsonPrimitive loggedUserPrimitive = new JsonPrimitive(userEmail);
        if (loggedUsers != null) {
            JsonElement loggedJsonUsersElement = new JsonParser().parse(loggedUsers);
            if (!loggedJsonUsersElement.isJsonArray()) {
                // A non-array value throws when Config.isDebug() is true and is only reported
                // otherwise; in both cases the email is not added and the stored value is kept.
                if (Config.isDebug()) {
                    throw new RuntimeException("The logged users should be a json array");
                } else {
                    AnalyticsUtil.reportException(new RuntimeException("Logged users json isn't an array"));
                }
                return;
            } else {
                loggedUsersJsonArray = loggedJsonUsersElement.getAsJsonArray();
                for (int i = 0; i < loggedUsersJsonArray.size(); i++) {
                    if (loggedUsersJsonArray.get(i).getAsString().equalsIgnoreCase(userEmail)) {
                        Logger.debug("User exists in cache don't do anything");
                        return;
                    }
                }
                loggedUsersJsonArray.add(loggedUserPrimitive);
            }
        } else {
            // With no stored list, a new one-element array is started.
            loggedUsersJsonArray = new JsonArray();
            loggedUsersJsonArray.add(loggedUserPrimitive);
        }

        getPreferences().edit().putString("logged_users", loggedUsersJsonArray.toString()).apply();
    }

    public static String getAssets() {
        return getPreferences().getString("assets", null);
    }

    public static void setAssets(String assets) {
        getPreferences().edit().putString("assets", assets).apply();
    }

    public static boolean isAndroidPayEnabled() {
        return getPreferences().getBoolean("android_pay", false);
    }

    public static void setAndroidPayEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("android_pay", enabled).apply();
    }

    public static boolean isPaymentMethodSelectionCleared() {
        return getPreferences().getBoolean("payment_method_selection_cleared", false);
    }

    public static void setPaymentMethodSelectionCleared(boolean cleared) {
        getPreferences().edit().putBoolean("payment_method_selection_cleared", cleared).apply();
    }

    /**
     * Lazy getter that every accessor uses; the application context must be available on the first
     * call.
     */
    static SharedPreferences getPreferences() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(TornerexApplication.getAppContext());
        }
        return prefs;
    }

    public static void setPrefVersionName(String version){
        getPreferences().edit().putString("prefVersionName", version).apply();
    }

    public static String getPrefVersionName(){
        // Defaults to the literal string undefined rather than null.
        return getPreferences().getString("prefVersionName", "undefined");
    }

    public enum Event {
        INSTALL("install");

        private final String mKey;

        Event(String key) {
            // The event_ prefix keeps these keys apart from the other preferences; INSTALL becomes
            // event_install.
            mKey = "event_" + key;
        }

        String getKey() {
            return mKey;
        }
    }

    public enum SetKey {
        PAID_IDS("paid_ids"),
        OTHER_UPDATE_KEYS("other_update_keys");

        private final String mKey;

        SetKey(String key) {
            // Adds the set_key_ prefix; for example, PAID_IDS becomes set_key_paid_ids.
            mKey = "set_key_" + key;
        }

        String getKey() {
            return mKey;
        }
    }

    /**
     * Each constant owns a timestamp key update_key_<name> and two flag keys derived by suffix.
     * The static overloads apply the same suffixes to free-form keys from the other-update-keys
     * set.
     */
    public enum UpdateKey {
        INVOICES("invoices"),
        AUTH_CHECK("auth_check");

        private final String mKey;

        private static final String EXPIRED_SUFFIX = "_expired";
        private static final String INVALID_SUFFIX = "_invalid";

        UpdateKey(String key) {
            mKey = "update_key_" + key;
        }

        String getKey() {
            return mKey;
        }

        String getExpiredKey() {
            return getKey() + EXPIRED_SUFFIX;
        }

        String getInvalidKey() {
            return getKey() + INVALID_SUFFIX;
        }

        public static String getExpiredKey(String key) {
            return key + EXPIRED_SUFFIX;
        }

        public static String getInvalidKey(String key) {
            return key + INVALID_SUFFIX;
        }
    }
}
