/*
 * A static source of request headers, plus connectivity checks. initialize reads the app version
 * once and mirrors it into the preferences, and setDeviceToken records the push channel id when it
 * arrives. getHeaders builds a fresh map from both, adding the stored user secret only when asked.
 * The two connectivity methods run the same check.
 */
package com.tornerex.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tornerex.application.TornerexApplication;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Connectivity checks and the headers sent with every request to the API host.
 */
public final class NetworkUtils {

    /**
     * Static state filled in at start-up and read for every request through getHeaders.
     */
    private static String sAppVersion;
    private static String sDeviceToken;

    /**
     * Reads the app version once, at start-up.
     */
    public static void initialize() {
        Context context = TornerexApplication.getAppContext();
        try {
            // The version name of this app's own installed package. Should the lookup miss, the
            // version stays null.
            sAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sAppVersion = null;
        }
        // Stored even when null, so the preference always matches the header value.
        SharedPreferencesUtil.setPrefVersionName(sAppVersion);
    }

    /**
     * The push channel id, sent so the server can reach this device.
     */
    public static void setDeviceToken(String deviceToken) {
        sDeviceToken = deviceToken;
    }

    /**
     * A new map on each call, so callers may add their own headers. Values are null while
     * unknown (no version read yet, no push channel yet, no stored secret).
     * @param withSession whether to send the signed-in user's secret
     */
    public static Map<String, String> getHeaders(boolean withSession) {
        // HashMap accepts null values, so an unknown header is still present as a key, mapped to
        // null.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Version", sAppVersion);
        headers.put("X-Device-Token", sDeviceToken);
        if (withSession) {
            headers.put("X-User-Secret", SharedPreferencesUtil.getCurrentUserSecret());
        }
        return headers;
    }

    public static Map<String, String> headersFor(boolean isLoggedIn) {
        return getHeaders(isLoggedIn);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when there is no active network or when the active one is not yet connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }
}
