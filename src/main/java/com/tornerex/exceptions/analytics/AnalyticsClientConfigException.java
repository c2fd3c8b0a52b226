package com.tornerex.exceptions.analytics;

import android.support.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports a configuration error of an analytics client, using the message of the causing throwable.
 */
public class AnalyticsClientConfigException extends TornerexException {
    private AnalyticsClientConfigException(String message) {
        super(message);
    }

    /**
     * Keeps only the message of the throwable, not the throwable itself, so its stack trace is not
     * carried along.
     */
    public static AnalyticsClientConfigException fromThrowable(@NonNull Throwable throwable) {
        return new AnalyticsClientConfigException(throwable.getMessage());
    }
}
