// Stand-in for Urban Airship's NotificationIdGenerator, which is not served by any registry.
// Hands out a new notification id on each call, for pushes that carry none (PushNotificationBuilder).
package com.urbanairship.util;

public class NotificationIdGenerator {

    private static int sNextId = 1;

    public static synchronized int nextID() {
        // Counts up from 1 in memory, not within Airship's stored, wrapping id range.
        return sNextId++;
    }
}
