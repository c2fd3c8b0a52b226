// Stand-in for Appboy's (Braze) stock AppboyNotificationFactory, which is not served by any
// registry. THAppboyNotificationFactory.kt hands it background pushes; it builds a plain
// notification titled with the app's name that carries the push payload as its extras.
package com.appboy.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.AppboyConfigurationProvider;

public class AppboyNotificationFactory implements IAppboyNotificationFactory {

    private static final AppboyNotificationFactory sInstance = new AppboyNotificationFactory();

    public static AppboyNotificationFactory getInstance() {
        return sInstance;
    }

    @Override
    public Notification createNotification(AppboyConfigurationProvider appboyConfigurationProvider,
                                           Context context, Bundle payload, Bundle options) {
        // Unlike the stock factory, the push's own title and text are never shown: the title is
        // always the app's label, the payload only rides along as extras, and the options are
        // ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setAutoCancel(true);
        if (payload != null) {
            builder.addExtras(payload);
        }
        return builder.build();
    }
}
