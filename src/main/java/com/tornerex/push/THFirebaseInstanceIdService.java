/*
 * Fetches a new FCM token whenever the current one is refreshed and registers it with Appboy so
 * push messages can reach this device.
 */
package com.tornerex.push;

import com.appboy.Appboy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tornerex.jewelry.R;
import com.tornerex.utils.Logger;

/**
 * Fetches the refreshed FCM token and registers it with Appboy.
 */
public class THFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Network transaction to refresh FCM Token
        try {
            // Any failure in fetching or registering is only logged; the token is not registered
            // on that call.
            String token = FirebaseInstanceId.getInstance().getToken(
                    getString(R.string.gcm_project_number),
                    "FCM");

            Logger.debug("Refreshed token: " + token);

            // Registers the token with Appboy.
            Appboy.getInstance(getApplicationContext()).registerAppboyPushMessages(token);

        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
