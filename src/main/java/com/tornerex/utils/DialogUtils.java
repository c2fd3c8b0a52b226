/*
 * Shows a server message in an alert, and dismisses dialog fragments found by tag. Every dismiss
 * variant routes to dismissDialog, and showDialog uses AlertDialogFragment.TAG, so passing that
 * tag to dismissDialog closes the alert later.
 */
package com.tornerex.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;

/**
 * Finds dialogs by their fragment tag. Dismissing allows state loss, since it often follows a
 * network reply that can arrive after the host saved its state.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Does nothing when no dialog is shown under the tag.
     */
    public static void dismissDialog(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A null result, or a fragment that is not a DialogFragment, fails this check, so a plain
        // fragment sharing the tag is left in place.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        dismissDialog(fragmentManager, tag);
    }

    public static void dismissExisting(FragmentManager fragmentManager, String tag) {
        dismissDialog(fragmentManager, tag);
    }

    public static void dismissExistingDialog(FragmentManager fragmentManager, String tag) {
        dismissDialog(fragmentManager, tag);
    }

    public static void removeDialog(FragmentManager fragmentManager, String tag) {
        dismissDialog(fragmentManager, tag);
    }

    /**
     * Shows a message sent by the server, such as the one a buy-now invoice carries. Nothing is
     * shown without one.
     */
    public static void showDialog(FragmentManager fragmentManager, String message) {
        // TextUtils.isEmpty treats null like empty text, so a reply without a message shows
        // nothing.
        if (!TextUtils.isEmpty(message)) {
            // A single OK button closes the alert.
            AlertDialogFragment.builder()
                    .setMessage(message)
                    .setNeutralBtnTextResId(R.string.ok_caps)
                    .show(fragmentManager, AlertDialogFragment.TAG);
        }
    }
}
