/*
 * Exception with one fixed message, built only through create(), so every instance carries the
 * same text and no cause.
 */
package com.tornerex.exceptions.push;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports that a Notification Channel is not available
 */

public class NotificationChannelNotAvailableException extends TornerexException {

    private NotificationChannelNotAvailableException(String message) {
        super(message);
    }

    public static NotificationChannelNotAvailableException create() {
        return new NotificationChannelNotAvailableException(
                "Notification Channel not available"
        );
    }
}
