// Stand-in for Urban Airship's PushManager, which is not served by any registry.
// a(boolean) switches user notifications (sign-in on, sign-out off) and b(boolean) push itself
// (THAutoPilot turns both on); a push's notification is posted only while both are on.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.notifications.NotificationFactory;

public class PushManager {

    private boolean mUserNotificationsEnabled;
    private boolean mPushEnabled;
    /**
     * Null until set, and while null post() shows nothing; the Airship SDK starts with a default
     * factory.
     */
    private NotificationFactory mNotificationFactory;

    public void a(boolean userNotificationsEnabled) {
        mUserNotificationsEnabled = userNotificationsEnabled;
    }

    public void b(boolean pushEnabled) {
        mPushEnabled = pushEnabled;
    }

    public void setNotificationFactory(NotificationFactory notificationFactory) {
        mNotificationFactory = notificationFactory;
    }

    /**
     * Builds and posts the push's notification; opening it broadcasts com.urbanairship.push.OPENED
     * with the push bundle to this app. Returns whether a notification was posted.
     */
    public boolean post(Context context, PushMessage message) {
        if (!mUserNotificationsEnabled || !mPushEnabled || mNotificationFactory == null) {
            return false;
        }
        int id = mNotificationFactory.getNextId(message);
        Notification notification = mNotificationFactory.createNotification(message, id);
        if (notification == null) {
            return false;
        }
        if (notification.contentIntent == null) {
            Intent opened = new Intent("com.urbanairship.push.OPENED")
                    .setPackage(context.getPackageName()).putExtras(message.getPushBundle());
            notification.contentIntent = PendingIntent.getBroadcast(context, id, opened,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        return true;
    }
}
