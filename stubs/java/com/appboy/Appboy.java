// Stand-in for Appboy's (Braze) Appboy class, which is not served by any registry.
// Written from its callers: RestService (changeUser at sign-in) and THFirebaseInstanceIdService
// (registerAppboyPushMessages with the FCM token). Nothing is sent from this machine; the push token
// is logged (tag "Appboy"), as the SDK logs its registration.
package com.appboy;

import android.content.Context;
import android.util.Log;

public class Appboy {

    private static final Appboy sInstance = new Appboy();

    public static Appboy getInstance(Context context) {
        return sInstance;
    }

    public void changeUser(String userId) {
    }

    public void registerAppboyPushMessages(String token) {
        Log.i("Appboy", "Registering push token " + token);
    }
}
