/*
 * A checked exception made only through create, which passes the message through unchanged; the
 * private constructor leaves create as the only way to build it.
 */
package com.tornerex.exceptions.lot;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports an item the lot card adapter cannot show.
 */
public class LotCardAdapterException extends TornerexException {
    private LotCardAdapterException(String message) {
        super(message);
    }

    public static LotCardAdapterException create(String message) {
        return new LotCardAdapterException(message);
    }
}
