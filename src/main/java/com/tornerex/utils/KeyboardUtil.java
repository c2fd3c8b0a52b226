/*
 * Shows or hides the soft keyboard for a view by fetching the InputMethodManager through the
 * view's context. When the view or its context is missing, it logs an analytics breadcrumb
 * instead.
 */
package com.tornerex.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    private static InputMethodManager getInputMethodManager(View view) {
        // Stays null when the view or its context is null; both public methods branch on that.
        InputMethodManager inputMethodManager = null;
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                inputMethodManager = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            }
        }
        return inputMethodManager;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputManager = getInputMethodManager(view);
        if (inputManager != null) {
            // Only the window token is passed, so any view attached to the same window can dismiss
            // the keyboard.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            AnalyticsUtil.logBreadcrumb("Failed to dismiss keyboard from view: " + String.valueOf(view));
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputManager = getInputMethodManager(view);
        if (inputManager != null) {
            // Targets the focused view inside the given view's hierarchy; findFocus returns null
            // when nothing there has focus.
            inputManager.showSoftInput(view.findFocus(), 0);
        } else {
            AnalyticsUtil.logBreadcrumb("Failed to show keyboard from view: " + String.valueOf(view));
        }
    }
}
