/*
 * A static, process-wide event queue. track snapshots each event's fields into a list guarded by
 * its own lock, and flush hands the whole batch to TornerexRestApi. Events exist only in memory,
 * so any still queued are lost if the process ends before flush.
 */
package com.tornerex.analytics;

import android.content.Context;

import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.EmptyCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events for the backend. They are queued in memory and sent together by flush(), which runs
 * when the app goes to the background.
 */
public final class TornerexAnalytics {

    private static final List<Map<String, Object>> sEvents = new ArrayList<>();

    public static void track(AnalyticsEvent event, Context context) {
        synchronized (sEvents) {
            // The fields map is built now, so puts made on the event after tracking are not sent.
            sEvents.add(event.getFields());
        }
    }

    /**
     * Sends the queued events as one POST analytics/ and empties the queue. A failed send is
     * dropped, not retried.
     */
    public static void flush() {
        List<Map<String, Object>> events;
        synchronized (sEvents) {
            if (sEvents.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so events tracked during the send go into the
            // next batch. The network call is made outside the lock.
            events = new ArrayList<>(sEvents);
            sEvents.clear();
        }
        TornerexRestApi.INSTANCE.sendAnalyticsEvents(events).enqueue(new EmptyCallback<>());
    }
}
