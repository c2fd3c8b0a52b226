// Stand-in for Urban Airship's NotificationFactory, which is not served by any registry.
// PushNotificationBuilder extends it; PushManager asks it for each push's id, then its notification.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIdGenerator;

public abstract class NotificationFactory {

    /**
     * Drops the context, which the Airship SDK keeps for getContext().
     */
    public NotificationFactory(Context context) {
    }

    public abstract Notification createNotification(PushMessage message, int id);

    public int getNextId(PushMessage message) {
        return NotificationIdGenerator.nextID();
    }
}
