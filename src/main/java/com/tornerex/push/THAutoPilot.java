/*
 * Configures Airship once it is ready: sets PushNotificationBuilder as the notification factory
 * and, on API 26 and later, creates the notification channel whose id PushNotificationBuilder
 * later assigns to each notification.
 */
package com.tornerex.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.tornerex.application.TornerexApplication;
import com.tornerex.jewelry.R;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class THAutoPilot extends Autopilot {
    @SuppressWarnings("ChainedMethodCall")    @Override
    public void onAirshipReady(UAirship airship) {
        super.onAirshipReady(airship);
        PushManager pushManager = airship.getPushManager();

        Context context = TornerexApplication.getAppContext();
        pushManager.a(true);
        pushManager.b(true);
        pushManager.setNotificationFactory(new PushNotificationBuilder(context));

        if (Build.VERSION.SDK_INT >= 26) {
            Context uaContext = UAirship.getApplicationContext();
            NotificationManager mNotificationManager = (NotificationManager) uaContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id of the channel.
            String id = airship.getAirshipConfigOptions().w;

            // The user-visible name of the channel.
            CharSequence name = uaContext.getString(R.string.notifications);

            // The channel id comes from the same Airship config value PushNotificationBuilder
            // reads, so notifications built there land in this channel; default importance matches
            // the default priority set on each notification.
            NotificationChannel mChannel = new NotificationChannel(id,
                    name, NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
