// Stand-in for Firebase Performance's AppStartTrace (firebase-perf), which is not served by any
// registry. The activities call these hooks with their own name; there is nothing to measure here.
package com.google.firebase.perf.metrics;

public class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
