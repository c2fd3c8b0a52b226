/*
 * Stateless helpers that work from a given Activity or Context, or from the application context:
 * keyboard handling, toasts, store and invite links, price percentages, bundled text, layout width
 * and device details.
 */
package com.tornerex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.facebook.internal.AttributionIdentifiers;
import com.tornerex.application.TornerexApplication;
import com.tornerex.models.User;
import com.tornerex.network.Hosts;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

public final class GeneralUtils {

    /**
     * Widest a content column grows, on tablets.
     */
    private static final float MAX_CONTENT_WIDTH_DP = 600f;

    private GeneralUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused the decor view is used, so the call still has a view of this window
        // to work from.
        KeyboardUtil.hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(View view) {
        KeyboardUtil.hideKeyboard(view);
    }

    /**
     * For the focused field of the activity.
     */
    public static void showKeyboard(Activity activity) {
        KeyboardUtil.showKeyboard(activity.getWindow().getDecorView());
    }

    /**
     * Readies an activity a form has left: the keyboard of that form goes away.
     */
    public static void prepareActivity(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showToast(String message) {
        // Uses the application context, so no Activity is needed to show it.
        Toast.makeText(TornerexApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This app's Play Store listing.
     */
    public static void openPlayStore(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing on the device handles the
        // view intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * The share of the retail price that buying now saves, e.g. "40%" for 100 and 60.
     */
    public static String calculateYouSavePercentage(String retailPrice, String buyNowPrice) {
        float retail = Float.parseFloat(retailPrice);
        float buyNow = Float.parseFloat(buyNowPrice);
        // e.g. 100 and 60 give (100 - 60) / 100 = 0.4, formatted in the device locale's percent
        // style; a price that isn't a number throws NumberFormatException.
        return NumberFormat.getPercentInstance().format((retail - buyNow) / retail);
    }

    /**
     * The sign-up link that credits the signed-in user's invitation code, tagged with where it
     * was shared from (source) and through what (channel, e.g. "fb").
     */
    public static String getInviteLink(Activity activity, String source, String channel) {
        User user = LoggedInUtils.getUser();
        // With no signed-in user, the invitation code parameter gets null; the sign_up path is
        // added to Hosts.getWebUrl.
        return new ShorthenedUriBuilder(Hosts.getWebUrl() + "sign_up")
                .appendParam("i", user != null ? user.getInvitationCode() : null)
                .appendParam("source", "android")
                .appendParam("campaign", channel)
                .appendParam("ad_group", source)
                .build()
                .toString();
    }

    /**
     * The text of the bundled asset file group/name, or null when there is none.
     */
    public static String getAssetString(Context context, String group, String name) {
        try {
            InputStream in = context.getAssets().open(group + "/" + name);
            try {
                // The text is trimmed, so a trailing newline in the file is dropped.
                return IoUtil.readToString(in).trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Covers a missing file and failures while reading or closing alike.
            return null;
        }
    }

    /**
     * The screen width, up to MAX_CONTENT_WIDTH_DP.
     */
    public static int getMaxContentWidth(Context context) {
        // e.g. where ViewUtils.dpToPx gives 1200 for 600 dp, a screen 1080 px wide gives 1080 and
        // one 1600 px wide gives 1200.
        return Math.min(context.getResources().getDisplayMetrics().widthPixels,
                (int) ViewUtils.dpToPx(MAX_CONTENT_WIDTH_DP));
    }

    /**
     * Google's advertising id, or null where Google Play services cannot give it. Play services
     * are asked over IPC, so this belongs off the main thread.
     */
    public static String getAdvertisingId(Activity activity) {
        AttributionIdentifiers identifiers = AttributionIdentifiers.getAttributionIdentifiers(activity);
        // Null identifiers from the SDK give null here too.
        return identifiers != null ? identifiers.getAndroidAdvertiserId() : null;
    }

    /**
     * e.g. "Google Pixel 3, Android 9 (28), app 1.2.3"
     */
    public static String getDeviceInfo(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version then prints as "null" in the text.
            appVersion = null;
        }
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + "), app " + appVersion;
    }

    public static String getDebugInfo(Context context) {
        return getDeviceInfo(context);
    }
}
