/*
 * A checked exception that carries only a message. The subclasses shown here hide their
 * constructors behind static factories.
 */
package com.tornerex.exceptions;

/**
 * Base of the app's own exceptions, which are built only to be reported (see AnalyticsUtil.reportException).
 */
public class TornerexException extends Exception {
    public TornerexException(String message) {
        super(message);
    }
}
