/*
 * Handles Appboy push broadcasts whose actions are prefixed with the app's package name. A
 * received push only logs a breadcrumb. An opened notification goes through Appboy's routing when
 * it has a "uri" extra or the app is in the background, and otherwise to PushNotificationHandler.
 * Both action strings are built once at construction, so the receiver must be registered with
 * createIntentFilter for them to match. Every intent, whatever its action, ends with an
 * "appboy_message" analytics event.
 */
package com.tornerex.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.appboy.push.AppboyNotificationUtils
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.application.TornerexApplication
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DeviceUtil

class AppboyBroadcastReceiver : BroadcastReceiver() {

    private val pushReceivedAction: String
    private val notificationOpenedAction: String

    /**
     * The application context must already be available when the receiver is created, because its
     * package name prefixes both actions; for example, package a.b gives
     * "a.b.intent.APPBOY_PUSH_RECEIVED".
     */
    init {
        val packageName = TornerexApplication.getAppContext().packageName
        pushReceivedAction = "${packageName}.intent.APPBOY_PUSH_RECEIVED"
        notificationOpenedAction = "${packageName}.intent.APPBOY_NOTIFICATION_OPENED"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == pushReceivedAction) {
            AnalyticsUtil.logBreadcrumb("Received Appboy push notification")
        } else if (intent.action == notificationOpenedAction) {
            AnalyticsUtil.logBreadcrumb("Opened Appboy push notification")
            if (intent.hasExtra("uri")) {
                AppboyNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent)
            } else {
                val bundle = intent.getBundleExtra("extra")
                if (DeviceUtil.isAppInForeground()) {
                    PushNotificationHandler.sendPushBroadcast(context, bundle)
                } else {
                    //In the background we delegate to Appboy's AppboyNotificationUtils,
                    //with our own extras nested one level deeper
                    val wrapper = Bundle()
                    // The original "extra" bundle, which may be null, is kept under "push_bundle",
                    // and the wrapper replaces it on the intent before Appboy routes it.
                    wrapper.putBundle("push_bundle", bundle)
                    intent.putExtra("extra", wrapper)
                    AppboyNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent)
                }
            }
        } else {
            AnalyticsUtil.logBreadcrumb("Received Appboy Intent with action: ${intent.action}")
        }
        AnalyticsUtil.logEvent(UserEventBuilder.create("appboy_message")
                .addProperty("action", intent.action)
                .build()
        )
    }

    fun createIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(notificationOpenedAction)
        intentFilter.addAction(pushReceivedAction)

        return intentFilter
    }
}
