/*
 * The process entry point: it wires up start-up services and holds app-wide statics. onCreate sets
 * appContext before anything else, installs the crash handler wrapped around the previous default,
 * initializes config and crash reporting, and starts AppsFlyer attribution and Appboy push
 * handling. login updates the AppsFlyer customer id and the crash reporting user, and logout
 * clears the AppsFlyer id. The drawable cache lives until memory is trimmed.
 */
package com.tornerex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerLib;
import com.tornerex.conversion.THConversionListener;
import com.tornerex.models.User;
import com.tornerex.preference.NagPreference;
import com.tornerex.push.AppboyBroadcastReceiver;
import com.tornerex.push.THAppboyNotificationFactory;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ConfigUtil;
import com.tornerex.utils.TornerexUncaughtExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class TornerexApplication extends Application {

    /**
     * Placeholder keys: the real ones are not part of the sources.
     */
    private static final String BRAINTREE_API_KEY = "sandbox_placeholder_tornerex";
    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Set first thing in onCreate. Java reads it through getAppContext(), Kotlin as
     * TornerexApplication.appContext.
     */
    public static Context appContext;

    /**
     * Drawables handed from one screen to the next, keyed by their shared-element name.
     */
    private static final Map<String, Drawable> sCache = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // This must stay first: getAppContext, getContext and getMemoryClass read this static, and
        // the helpers initialized below may reach it too.
        appContext = this;

        // Built with the handler that was the default until now, taken before install replaces it.
        new TornerexUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()).install();
        ConfigUtil.init(this);
        NagPreference.INSTANCE.init(this);
        AnalyticsUtil.initCrashReporting(this);

        // The SDK is initialized with the key and THConversionListener before tracking starts.
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, THConversionListener.INSTANCE, this);
        AppsFlyerLib.getInstance().startTracking(this);

        Appboy.setCustomAppboyNotificationFactory(THAppboyNotificationFactory.INSTANCE);
        AppboyBroadcastReceiver appboyReceiver = new AppboyBroadcastReceiver();
        // Registered on the application itself, so it lasts as long as the process; nothing shown
        // here unregisters it.
        registerReceiver(appboyReceiver, appboyReceiver.createIntentFilter());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Cleared at every trim level, so a drawable put for a screen transition may be gone
        // before the next screen reads it.
        sCache.clear();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The memory limit of this app in megabytes, e.g. 64 on a small device.
     */
    public static int getMemoryClass() {
        // Needs onCreate to have run, since it reads appContext.
        return ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * The Braintree authorization used by the payment screens.
     */
    public static String getApiKey() {
        return BRAINTREE_API_KEY;
    }

    /**
     * Called once the user is saved, on every sign-in, sign-up and re-auth. The shared User is
     * dropped, so the next User.getUser() reads the saved one.
     */
    public static void login(User user) {
        User.clearUser();
        AnalyticsUtil.setCrashlyticsUser(user);
        // Ties later attribution events to this account id; logout resets the id to null.
        AppsFlyerLib.getInstance().setCustomerUserId(user.getId());
    }

    public static void logout() {
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    /**
     * Replaces any drawable already under the same key. Entries stay until onTrimMemory.
     */
    public static void putCache(String key, Drawable drawable) {
        sCache.put(key, drawable);
    }
}
