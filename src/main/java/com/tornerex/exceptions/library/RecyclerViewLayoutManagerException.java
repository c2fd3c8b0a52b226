/*
 * Builds an exception whose message is the caller's text followed by a fixed known-issue ID, and
 * it can only be created through the static withKnownIssue factory.
 */
package com.tornerex.exceptions.library;

import android.support.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

/**
 * Exception thrown to provide debug information on a known issue
 */
public class RecyclerViewLayoutManagerException extends TornerexException {
    private RecyclerViewLayoutManagerException(String message) {
        super(message);
    }

    public static RecyclerViewLayoutManagerException withKnownIssue(@NonNull String msg) {
        StringBuilder builder = new StringBuilder(msg);
        // The ID is joined after a leading space, so the caller's message and the label stay
        // separated even when the message has no trailing space.
        builder.append(" Known issue ID: ").append(181461);

        return new RecyclerViewLayoutManagerException(
                builder.toString()
        );
    }
}
