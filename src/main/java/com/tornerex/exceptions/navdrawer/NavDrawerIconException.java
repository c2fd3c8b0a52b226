/*
 * A checked exception whose factory appends the icon name after the message, so a report shows
 * which name failed to resolve.
 */
package com.tornerex.exceptions.navdrawer;

import com.tornerex.exceptions.TornerexException;

/**
 * Reports a navigation drawer icon name that names no drawable.
 */
public class NavDrawerIconException extends TornerexException {
    private NavDrawerIconException(String message) {
        super(message);
    }

    /**
     * e.g. "ic_foo Icon: ic_foo"
     */
    public static NavDrawerIconException create(String message, String iconName) {
        // A null iconName appears as "null" through string concatenation.
        return new NavDrawerIconException(message + " Icon: " + iconName);
    }
}
