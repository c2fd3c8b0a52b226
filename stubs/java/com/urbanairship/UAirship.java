// Stand-in for Urban Airship's UAirship, which is not served by any registry.
// Written from its callers: THAutoPilot, PushNotificationBuilder, and the sign-in/sign-out code,
// which switch user notifications with a().o().a(boolean) (the names they call). The one instance
// exists from the start; it takes off (application context, then the Autopilot named by the
// manifest's com.urbanairship.autopilot meta-data) when AirshipReceiver gets its first broadcast.
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final UAirship sShared = new UAirship();
    private static Context sApplicationContext;

    private final PushManager mPushManager = new PushManager();
    private final AirshipConfigOptions mAirshipConfigOptions = new AirshipConfigOptions();

    static synchronized void takeOff(Context context) {
        if (sApplicationContext != null) {
            return;
        }
        sApplicationContext = context.getApplicationContext();
        try {
            ApplicationInfo info = sApplicationContext.getPackageManager().getApplicationInfo(
                    sApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
            String autopilot = info.metaData == null ? null : info.metaData.getString("com.urbanairship.autopilot");
            if (autopilot != null) {
                ((Autopilot) Class.forName(autopilot).newInstance()).onAirshipReady(sShared);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UAirship shared() {
        // Returned even before take-off, whereas the Airship SDK's shared() waits for take-off and
        // throws when none has begun.
        return sShared;
    }

    public static UAirship a() {
        return sShared;
    }

    public static Context getApplicationContext() {
        // Null before take-off here, where the Airship SDK throws IllegalStateException.
        return sApplicationContext;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return mAirshipConfigOptions;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public PushManager o() {
        return mPushManager;
    }
}
