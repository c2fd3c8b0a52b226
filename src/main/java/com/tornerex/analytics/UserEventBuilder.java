/*
 * Builds events for TornerexAnalytics. create constructs the AnalyticsEvent, optionally stamping
 * user_id from LoggedInUtils at that moment. The chained setters write into that event, and build
 * hands back the same instance. forEvent, the put aliases and the lot id aliases only forward, so
 * the fixed keys written are just "user_id", "lot_id", "value" and "tracking_id", plus whatever
 * callers pass.
 */
package com.tornerex.analytics;

import com.tornerex.utils.LoggedInUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds an AnalyticsEvent for a user action. Each setter returns the builder, and the setters
 * with different names do the same, so they can be chained in any order.
 */
public class UserEventBuilder {

    /**
     * Fields only the backend needs: left out of the Answers copy of an event, which has its own
     * name and user.
     */
    public static final Set<String> EXCLUDED_KEYS = new HashSet<>(Arrays.asList("event", "user_id"));

    /**
     * Still shared with the caller after build(), so later setter calls change the event that was
     * already built.
     */
    private final AnalyticsEvent mEvent;

    private UserEventBuilder(String name, boolean withUser) {
        mEvent = new AnalyticsEvent(name);
        if (withUser) {
            // Read once, when the builder is made; a sign-in that happens afterwards does not
            // update it.
            mEvent.put("user_id", LoggedInUtils.getUserId());
        }
    }

    /**
     * The event carries the signed-in user's id (null while logged out).
     */
    public static UserEventBuilder create(String name) {
        return create(name, true);
    }

    public static UserEventBuilder create(String name, boolean withUser) {
        // Passing false for withUser leaves user_id out entirely rather than putting null.
        return new UserEventBuilder(name, withUser);
    }

    public static UserEventBuilder forEvent(String name) {
        return create(name);
    }

    public UserEventBuilder put(String key, Object value) {
        mEvent.put(key, value);
        return this;
    }

    public UserEventBuilder property(String key, Object value) {
        return put(key, value);
    }

    public UserEventBuilder withProperty(String key, Object value) {
        return put(key, value);
    }

    public UserEventBuilder addProperty(String key, Object value) {
        return put(key, value);
    }

    public UserEventBuilder addParam(String key, Object value) {
        return put(key, value);
    }

    public UserEventBuilder withParams(Map<String, Object> params) {
        // Keys already present are overwritten. For example, withParams with {"lot_id": 7} after
        // lotId(5) leaves 7.
        mEvent.putAll(params);
        return this;
    }

    public UserEventBuilder lotId(long lotId) {
        // Stored as a boxed Long, for example 42L, so the backend receives a number, not a string.
        return put("lot_id", lotId);
    }

    public UserEventBuilder setLotId(long lotId) {
        return lotId(lotId);
    }

    public UserEventBuilder withLotId(long lotId) {
        return lotId(lotId);
    }

    public UserEventBuilder setValue(Object value) {
        return put("value", value);
    }

    public UserEventBuilder withTrackingId(String trackingId) {
        return put("tracking_id", trackingId);
    }

    public AnalyticsEvent build() {
        return mEvent;
    }
}
