// Stand-in for Urban Airship's PushMessage, which is not served by any registry.
// It carries the push's extras bundle; the alert is its "com.urbanairship.push.ALERT" entry, as
// PushNotificationHandler reads it (e() is the name PushNotificationBuilder calls for the alert).
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    private final Bundle mPushBundle;

    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return mPushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString("com.urbanairship.push.ALERT");
    }

    public String e() {
        return getAlert();
    }
}
