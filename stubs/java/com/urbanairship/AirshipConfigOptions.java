// Stand-in for Urban Airship's AirshipConfigOptions, which is not served by any registry.
// THAutoPilot and PushNotificationBuilder read w, the notification channel id (API 26+).
package com.urbanairship;

public class AirshipConfigOptions {

    /**
     * Fixed here; the real options read the channel from configuration.
     */
    public final String w = "push";
}
