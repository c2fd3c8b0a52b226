/*
 * Exception built only through its static fromMessage factory, which hands the message unchanged
 * to the private constructor.
 */
package com.tornerex.exceptions.payflow;

import android.support.annotation.NonNull;

import com.tornerex.exceptions.TornerexException;

public class WinDialogShowException extends TornerexException {
    private WinDialogShowException(String message) {
        super(message);
    }

    public static WinDialogShowException fromMessage(@NonNull String message) {
        return new WinDialogShowException(message);
    }
}
