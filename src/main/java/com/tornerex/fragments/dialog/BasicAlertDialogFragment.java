package com.tornerex.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

/**
 * Alert dialog built entirely from its arguments bundle, which must be set before the dialog is
 * created. Click and cancel events go to the listener if one is set, otherwise to the host
 * activity when it implements AlertDialogListener, otherwise nowhere.
 */
public class BasicAlertDialogFragment extends BaseDialogFragment {

    /**
     * Listener for alert dialog events.
     */
    public interface AlertDialogListener {
        /**
         * Called when the positive button is clicked.
         *
         * @param identifier the unique identifier for the event
         * @param dialog     the dialog that was clicked
         * @param which      the number of the button clicked
         * @param arguments  the arguments for the fragment
         */
        void onAlertPositiveClick(int identifier, DialogInterface dialog, int which, Bundle arguments);

        /**
         * Called when the negative button is clicked, or when the dialog is cancelled
         * and cancelling counts as negative.
         *
         * @param identifier the unique identifier for the event
         * @param dialog     the dialog that was clicked
         * @param which      the number of the button clicked
         * @param arguments  the arguments for the fragment
         */
        void onAlertNegativeClick(int identifier, DialogInterface dialog, int which, Bundle arguments);

        /**
         * Called when a dialog is cancelled, such as if the user presses
         * the back button, or if the user cancels the dialog
         *
         * @param identifier the unique identifier for the event
         * @param dialog     the dialog that was cancelled
         * @param arguments  the arguments for the fragment
         */
        void onAlertCancelled(int identifier, DialogInterface dialog, Bundle arguments);
    }

    private AlertDialogListener listener;

    /**
     * @return the listener that is listening to your alert dialog events
     */
    protected AlertDialogListener getListener() {
        return listener;
    }

    /**
     * Dismisses whatever is already shown under this tag, so at most one such dialog shows per
     * tag. A fragment found under the tag must be a DialogFragment, or the cast throws.
     */
    @Override
    public void showWithDefaultTag(FragmentManager fragmentManager) {
        DialogFragment tempDialog = (DialogFragment) fragmentManager.findFragmentByTag(getDialogTag());
        if (tempDialog != null) {
            tempDialog.dismiss();
        }
        show(fragmentManager, getDialogTag());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = createBuilder();
        customizeBuilder(builder);
        AlertDialog dialog = builder.create();
        // Both flags default to false: unless the arguments enable them, neither an outside touch
        // nor a platform cancel closes the dialog.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("canceled_on_touch_outside", false));
        dialog.setCancelable(getArguments().getBoolean("cancelable", false));
        return dialog;
    }

    /**
     * Override this to customize the builder
     *
     * @param builder the builder of the alert dialog
     */
    protected void customizeBuilder(AlertDialog.Builder builder) {
    }

    /**
     * Creates the builder used for the Alert Dialog
     *
     * @return the builder
     */
    protected AlertDialog.Builder createBuilder() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each string key is applied before its "_id" counterpart, so when both are given the
        // resource id wins. For example, with "title" and "title_id" both set, the title_id text
        // is shown.
        if (getArguments().containsKey("title")) {
            builder.setTitle(getArguments().getString("title"));
        }
        if (getArguments().containsKey("title_id")) {
            builder.setTitle(getArguments().getInt("title_id"));
        }
        if (getArguments().containsKey("message")) {
            builder.setMessage(getArguments().getString("message"));
        }
        if (getArguments().containsKey("message_id")) {
            builder.setMessage(getArguments().getInt("message_id"));
        }
        // A button exists only when its label key is present; with neither key set there is no
        // positive button.
        if (getArguments().containsKey("positive_button")) {
            builder.setPositiveButton(getArguments().getString("positive_button"), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick(dialog, which);
                }
            });
        }
        if (getArguments().containsKey("positive_button_id")) {
            builder.setPositiveButton(getArguments().getInt("positive_button_id"), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick(dialog, which);
                }
            });
        }
        if (getArguments().containsKey("negative_button")) {
            builder.setNegativeButton(getArguments().getString("negative_button"), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick(dialog, which);
                }
            });
        }
        if (getArguments().containsKey("negative_button_id")) {
            builder.setNegativeButton(getArguments().getInt("negative_button_id"), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick(dialog, which);
                }
            });
        }
        // which is -1 here because a cancel has no button.
        builder.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelRequested(dialog, -1);
            }
        });
        // Returning true consumes the back key, so the platform's own cancel never runs for it and
        // onCancelRequested decides what happens. The dialog only closes if the handler it reaches
        // dismisses.
        builder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onCancelRequested(dialog, -1);
                    return true;
                }
                return false;
            }
        });
        return builder;
    }

    /**
     * identifier is 0 when "dialog_type" is absent. A set listener takes precedence over the
     * activity.
     */
    protected void onPositiveClick(DialogInterface dialog, int which) {
        final int identifier = getArguments().getInt("dialog_type", 0);
        if (getListener() == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AlertDialogListener) {
                ((AlertDialogListener) activity).onAlertPositiveClick(identifier, dialog, which, getArguments());
            }
        } else {
            getListener().onAlertPositiveClick(identifier, dialog, which, getArguments());
        }
    }

    protected void onNegativeClick(DialogInterface dialog, int which) {
        final int identifier = getArguments().getInt("dialog_type", 0);
        if (getListener() == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AlertDialogListener) {
                ((AlertDialogListener) activity).onAlertNegativeClick(identifier, dialog, which, getArguments());
            }
        } else {
            getListener().onAlertNegativeClick(identifier, dialog, which, getArguments());
        }
    }

    /**
     * When a listener is set, it gets onAlertCancelled for every type, including 1000.
     */
    protected void onCancelled(DialogInterface dialog) {
        final int identifier = getArguments().getInt("dialog_type", 0);
        if (getListener() == null) {
            FragmentActivity activity = getActivity();
            // dialog type set by BasicAlertDialogFragmentFactory: just dismiss
            if (identifier == 1000) {
                dismiss();
            } else if (activity instanceof AlertDialogListener) {
                ((AlertDialogListener) activity).onAlertCancelled(identifier, dialog, getArguments());
            }
        } else {
            getListener().onAlertCancelled(identifier, dialog, getArguments());
        }
    }

    /**
     * With "cancel_is_negative", back and cancel reach onNegativeClick with which = -1. Negative
     * handlers must accept -1 as well as a button constant.
     */
    protected void onCancelRequested(DialogInterface dialog, int which) {
        if (getArguments().getBoolean("cancel_is_negative", false)) {
            onNegativeClick(dialog, which);
        } else {
            onCancelled(dialog);
        }
    }
}
