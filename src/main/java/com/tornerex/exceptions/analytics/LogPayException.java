/*
 * A checked exception built only through from, which turns another exception into its message
 * text. The original is not attached as a cause, so its stack trace is not carried along.
 */
package com.tornerex.exceptions.analytics;

import android.support.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports a failure while logging a payment to the analytics clients.
 */
public class LogPayException extends TornerexException {
    private LogPayException(String message) {
        super(message);
    }

    /**
     * Keeps the class name and message of the failure, e.g. "java.lang.NullPointerException: x".
     */
    public static LogPayException from(@NonNull Exception e) {
        return new LogPayException(e.toString());
    }
}
