// Stand-in for Appboy's (Braze) Appboy class, which is not served by any registry.
// Written from its callers: RestService (changeUser at sign-in), THFirebaseInstanceIdService
// (registerAppboyPushMessages with the FCM token) and TornerexApplication (the custom notification
// factory, which AppboyFcmReceiver uses). Nothing is sent from this machine; the push token
// is logged (tag "Appboy"), as the SDK logs its registration.
package com.appboy;

import android.content.Context;
import android.util.Log;

/**
 * Does nothing here, whereas the real changeUser switches the SDK to that user's profile.
 */
public class Appboy {

    private static final Appboy sInstance = new Appboy();
    static IAppboyNotificationFactory sCustomNotificationFactory;

    public static Appboy getInstance(Context context) {
        return sInstance;
    }

    public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
        sCustomNotificationFactory = factory;
    }

    public void changeUser(String userId) {
    }

    public void registerAppboyPushMessages(String token) {
        Log.i("Appboy", "Registering push token " + token);
    }
}
