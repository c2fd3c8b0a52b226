/*
 * A checked exception whose factory turns the name of a missing drawer part into a fixed "... is
 * null" message.
 */
package com.tornerex.exceptions.navdrawer;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports a part of the navigation drawer that was null while it was being built.
 */
public class NavDrawerNullException extends TornerexException {
    private NavDrawerNullException(String message) {
        super(message);
    }

    /**
     * e.g. "menuItem is null"
     */
    public static NavDrawerNullException create(String what) {
        // A null what gives "null is null".
        return new NavDrawerNullException(what + " is null");
    }
}
