// Stand-in for Appboy's (Braze) FCM push receiver, which is not served by any registry. An Appboy push
// arrives on this host as an ordinary broadcast com.google.android.c2dm.intent.RECEIVE to this app,
// whose extras are the push payload and whose "extra" bundle holds the push's own key-value pairs.
// The factory set with Appboy.setCustomAppboyNotificationFactory (else the stock one) builds the
// notification from them; one that it returns is posted, opening it broadcasts
// <package>.intent.APPBOY_NOTIFICATION_OPENED with the payload, and <package>.intent.APPBOY_PUSH_RECEIVED
// is broadcast with the payload in every case.
package com.appboy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.push.AppboyNotificationFactory;

public class AppboyFcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast is handled as a push here, whereas the real receiver ignores messages
        // that carry no Appboy marker.
        Bundle payload = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Bundle options = payload.getBundle("extra") != null ? payload.getBundle("extra") : new Bundle();
        IAppboyNotificationFactory factory = Appboy.sCustomNotificationFactory != null
                ? Appboy.sCustomNotificationFactory : AppboyNotificationFactory.getInstance();
        Notification notification = factory.createNotification(new AppboyConfigurationProvider(), context, payload, options);
        String packageName = context.getPackageName();
        if (notification != null) {
            // The id is the hash of the payload's text, so an identical payload replaces its
            // earlier notification and PendingIntent.
            int id = payload.toString().hashCode();
            if (notification.contentIntent == null) {
                Intent opened = new Intent(packageName + ".intent.APPBOY_NOTIFICATION_OPENED")
                        .setPackage(packageName).putExtras(payload);
                notification.contentIntent = PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        }
        context.sendBroadcast(new Intent(packageName + ".intent.APPBOY_PUSH_RECEIVED").setPackage(packageName).putExtras(payload));
    }
}
