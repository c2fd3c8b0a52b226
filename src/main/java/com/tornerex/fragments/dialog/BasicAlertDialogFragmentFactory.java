/*
 * Builds ready-made alert fragments. Each entry point ends in createFromArguments, which writes
 * dialog type 1000, an OK positive button and cancelable into the bundle, then attaches an
 * optional tag. Because the type is 1000, a cancel with no listener set only dismisses the dialog
 * and does not notify the activity.
 */
package com.tornerex.fragments.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import com.tornerex.jewelry.R;

/**
 * A factory for making basic alert dialogs.
 */
@Deprecated
public class BasicAlertDialogFragmentFactory {

    public static BasicAlertDialogFragment createWithTitleAndMessage(String title, String message) {
        return createWithTag(title, message, null);
    }

    public static BasicAlertDialogFragment createWithTag(String title, String message, String tag) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        return createFromArguments(arguments, tag);
    }

    /**
     * Writes into the caller's own bundle, so these three keys replace any same-named values
     * already in it.
     */
    public static BasicAlertDialogFragment createFromArguments(Bundle arguments, String tag) {
        arguments.putInt("dialog_type", 1000);
        arguments.putInt("positive_button_id", R.string.ok_caps);
        arguments.putBoolean("cancelable", true);
        DefaultBasicAlertDialogFragment fragment = new DefaultBasicAlertDialogFragment();
        fragment.setDialogTag(tag);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static class DefaultBasicAlertDialogFragment extends BasicAlertDialogFragment {
        private String dialogTag;

        public void setDialogTag(String dialogTag) {
            this.dialogTag = dialogTag;
        }

        @Override
        protected String getDialogTag() {
            // A null or empty tag, such as the one createWithTitleAndMessage passes, falls back to
            // the base class tag.
            if (TextUtils.isEmpty(dialogTag)) {
                return super.getDialogTag();
            }
            return dialogTag;
        }
    }
}
