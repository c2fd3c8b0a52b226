package com.tornerex.exceptions.slots;

import com.tornerex.exceptions.TornerexException;

/**
 * Exception class used to report debug information on Universal Slots errors
 * Only the first call creates an instance; later calls return null
 */

public class UniversalSlotsException extends TornerexException {
    /**
     * Static and never reset, so the flag lasts for the whole process.
     */
    private static boolean created = false;

    private UniversalSlotsException(String message) {
        super(message);
    }

    /**
     * Returns an instance only on the first call; every later call returns null, so callers must
     * check before throwing or reporting.
     */
    public static UniversalSlotsException createOnce(String message) {
        if (created) {
            return null;
        } else {
            created = true;
            return new UniversalSlotsException(message);
        }
    }
}
