/*
 * Each method reads one boolean resource through the application context. The result therefore
 * comes from the resource values built into the app and can differ by resource qualifier.
 */
package com.tornerex.utils;

import com.tornerex.application.TornerexApplication;
import com.tornerex.jewelry.R;

/**
 * Reads the app vertical's feature flags from resources
 */
public final class VerticalUtil {
    public static boolean shouldShowSearch() {
        // Nothing is cached, so each call performs a fresh resource lookup.
        return TornerexApplication.getAppContext().getResources().getBoolean(R.bool.show_search);
    }

    public static boolean shouldShowAppBrandingAsTitle() {
        return TornerexApplication.getAppContext().getResources().getBoolean(R.bool.show_app_branding_as_title);
    }

    public static boolean shouldShowGoogleSignup() {
        return TornerexApplication.getAppContext().getResources().getBoolean(R.bool.show_google_signup);
    }

    public static boolean shouldShowNoRemindersBackgroundImage() {
        return TornerexApplication.getAppContext().getResources().getBoolean(R.bool.show_no_reminders_background_image);
    }

    public static boolean shouldIncludeInviteImage() {
        return TornerexApplication.getAppContext().getResources().getBoolean(R.bool.include_invite_image);
    }
}
