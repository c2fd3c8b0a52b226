/*
 * A message-only checked exception. create is its single factory and forwards the message as
 * given, with no cause attached.
 */
package com.tornerex.exceptions.lot;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports a report-this-item request that could not be sent.
 */
public class ReportItemException extends TornerexException {
    private ReportItemException(String message) {
        super(message);
    }

    public static ReportItemException create(String message) {
        return new ReportItemException(message);
    }
}
