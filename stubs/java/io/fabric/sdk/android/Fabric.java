// Stand-in for Fabric (io.fabric.sdk.android), which is not served by any registry.
// AnalyticsUtil.initCrashReporting starts it with Crashlytics and Answers; nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

public class Fabric {

    /**
     * Empty here; Fabric's with() starts the given kits.
     */
    public static void with(Context context, Crashlytics crashlytics, Answers answers) {
    }
}
