/*
 * Turns a PubNub PNStatus into an exception whose message summarises the status. The first line
 * holds the category, the operation and the status code, separated by " | ". When the status
 * carries error data, its information and any throwable follow on their own lines.
 */
package com.tornerex.exceptions.pubnub;

import android.support.annotation.NonNull;

import com.pubnub.api.models.consumer.PNErrorData;
import com.pubnub.api.models.consumer.PNStatus;
import com.tornerex.exceptions.TornerexException;

public class PubNubStatusException extends TornerexException {
    private PubNubStatusException(String message) {
        super(message);
    }

    public static PubNubStatusException fromStatus(@NonNull PNStatus status) {
        PNErrorData errorData = status.getErrorData();
        StringBuilder builder = new StringBuilder();

        builder.append(status.getCategory())
                .append(" | ")
                .append(status.getOperation())
                .append(" | ")
                .append(status.getStatusCode());

        // Error data can be absent, and then the message ends right after the status code.
        if (errorData != null) {
            builder.append("\n Error Info: ")
                    .append(errorData.getInformation());

            // The throwable is only appended when present, so a status with error information but
            // no throwable gets one extra line, not two.
            if (errorData.getThrowable() != null) {
                builder.append("\n Exception: ")
                        .append(errorData.getThrowable());
            }
        }

        return new PubNubStatusException(
                builder.toString()
        );
    }
}
