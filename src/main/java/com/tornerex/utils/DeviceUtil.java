/*
 * Answers questions about the device and this process: CPU count, network state through
 * NetworkUtils, and whether the app is in the foreground, which also decides whether notifications
 * are suppressed. The foreground check uses the application context, so it needs no Context from
 * the caller.
 */
package com.tornerex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tornerex.application.TornerexApplication;
import com.tornerex.network.NetworkUtils;

import java.util.List;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static int cpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Whether this app's process is the one the user sees now.
     */
    public static boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) TornerexApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case and a list without this process both
        // count as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible is reported
                // as not in the foreground.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * In the foreground a push is shown in-app (see PushNotificationReceiver), so no system
     * notification is built for it.
     */
    public static boolean shouldSuppressNotifications() {
        return isAppInForeground();
    }
}
