// Stand-in for Answers' SearchEvent, which is not served by any registry (AnalyticsUtil's calls).
package com.crashlytics.android.answers;

public class SearchEvent {

    /**
     * Arguments are ignored; nothing is kept.
     */
    public SearchEvent putQuery(String query) {
        return this;
    }

    public SearchEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
