/*
 * Decides what a screen does with a failed request by sorting each ErrorResponse into network
 * failures and everything else; handleError is another entry point to the same logic.
 */
package com.tornerex.utils;

import android.support.v7.app.AppCompatActivity;

import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.services.rest.objects.ErrorResponse;

/**
 * What every screen does with a failed request. Screens that show the server's own error texts
 * (bids, sign-in, payment) do so themselves, since every ErrorResponse also reaches here through
 * the EventBus.
 */
public final class ErrorHandlingUtil {

    private ErrorHandlingUtil() {
    }

    /**
     * A request that never got an answer offers the network error dialog, with its retry; any
     * other error is only logged.
     */
    public static void onErrorResponse(ErrorResponse error, AppCompatActivity activity) {
        if (error.isNetworkError()) {
            NetworkErrorDialogFragment.builder().show(activity.getSupportFragmentManager());
        } else {
            // Logged through the error's string form at debug level, so nothing reaches the user
            // from here.
            Logger.d("Request failed: " + error);
        }
    }

    public static void handleError(ErrorResponse error, AppCompatActivity activity) {
        onErrorResponse(error, activity);
    }
}
