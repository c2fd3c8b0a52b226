// Stand-in for Appboy's (Braze) IAppboyNotificationFactory, which is not served by any registry.
// Written from its one implementor, THAppboyNotificationFactory.kt.
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.AppboyConfigurationProvider;

public interface IAppboyNotificationFactory {

    /**
     * Builds the notification for an Appboy push, or null when none is to be shown.
     */
    Notification createNotification(AppboyConfigurationProvider appboyConfigurationProvider,
                                    Context context, Bundle payload, Bundle options);
}
