// Stand-in for Answers (com.crashlytics.android.answers), which is not served by any registry.
// AnalyticsUtil logs its events here; nothing is sent from this machine.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }
}
