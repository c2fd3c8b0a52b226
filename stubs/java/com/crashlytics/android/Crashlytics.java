// Stand-in for Crashlytics (com.crashlytics.android), which is not served by any registry.
// Written from AnalyticsUtil's calls (the names are the ones it calls): a(message) is a
// breadcrumb, b(id) the user id, e().c.b(email) the user's email, plus logException and
// setString. Nothing is reported from this machine.
package com.crashlytics.android;

public class Crashlytics {

    private static final Crashlytics sInstance = new Crashlytics();

    public final Core c = new Core();

    public static Crashlytics e() {
        return sInstance;
    }

    public static void a(String message) {
    }

    public static void b(String userId) {
    }

    public static void logException(Exception e) {
    }

    public static void setString(String key, String value) {
    }

    public static class Core {

        public void b(String email) {
        }
    }
}
