/*
 * Decides for each push whether Appboy builds a system notification. In the foreground it logs an
 * "In-app push" event, hands the options bundle to PushNotificationHandler and returns null
 * instead of a Notification. Otherwise it passes all four arguments unchanged to Appboy's default
 * factory.
 */
package com.tornerex.push

import android.app.Notification
import android.content.Context
import android.os.Bundle

import com.appboy.IAppboyNotificationFactory
import com.appboy.configuration.AppboyConfigurationProvider
import com.appboy.push.AppboyNotificationFactory
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DeviceUtil

object THAppboyNotificationFactory : IAppboyNotificationFactory {

    override fun createNotification(appboyConfigurationProvider: AppboyConfigurationProvider?,
                                    context: Context?,
                                    payload: Bundle?,
                                    options: Bundle?): Notification? {
        if (DeviceUtil.isAppInForeground()) {
            AnalyticsUtil.logBreadcrumb("App is in foreground, sending in-app broadcast...")
            AnalyticsUtil.logEvent(
                    UserEventBuilder.create("appboy_message")
                            .addProperty("action", "In-app push")
                            .build()
            )
            // Only options is forwarded here; payload is not passed on.
            PushNotificationHandler.sendPushBroadcast(context, options)
            return null
        } else {
            return AppboyNotificationFactory.getInstance()
                    .createNotification(appboyConfigurationProvider, context, payload, options)
        }
    }
}
