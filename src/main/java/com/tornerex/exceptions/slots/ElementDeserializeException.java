/*
 * Exception built only through its static fromMessage factory, which hands the message unchanged
 * to the private constructor.
 */
package com.tornerex.exceptions.slots;

import com.tornerex.exceptions.TornerexException;

public class ElementDeserializeException extends TornerexException {
    private ElementDeserializeException(String message) {
        super(message);
    }

    public static ElementDeserializeException fromMessage(String message) {
        return new ElementDeserializeException(message);
    }
}
