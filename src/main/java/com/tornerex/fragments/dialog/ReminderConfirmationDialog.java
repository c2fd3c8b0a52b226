/*
 * Confirms a reminder with fixed title and message texts, an okay button and, when a Lot is given,
 * the lot's medium image loaded with Picasso. The Builder puts the Lot into the arguments.
 * showDialog creates the fragment, dismisses any dialog under the tag and shows the new one.
 * onCreate reads the Lot back. onCreateDialog inflates the data-bound layout, installs a back-key
 * handler and keeps the created Dialog, which the okay button later dismisses. onResume fills the
 * views on every resume.
 */
package com.tornerex.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.tornerex.databinding.FragmentReminderConfirmationDialogBinding;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;

public class ReminderConfirmationDialog extends AlertDialogFragment {

    private static final String TAG = ReminderConfirmationDialog.class.getName();

    private static final String LOT_ARG_KEY = TAG + ".arg.lot";

    private Lot lot;
    /**
     * Set in onCreateDialog and dismissed by the okay button, so onCreateDialog must run before
     * any click.
     */
    private Dialog dialog;

    FragmentReminderConfirmationDialogBinding binding;

    private String pendingDismiss = null;

    private static final ReminderConfirmationDialog newInstance(final Bundle args) {
        final ReminderConfirmationDialog fragment = new ReminderConfirmationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        this.lot = args.getParcelable(LOT_ARG_KEY);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_reminder_confirmation_dialog, null, false);
        builder.setView(binding.getRoot());
        final Dialog newDialog = builder.create();
        // Consuming the back key's ACTION_UP stops the dialog's own back handling, so back closes
        // the dialog only when pendingDismiss is non-null and a context is attached. Every other
        // key event returns false and passes through.
        newDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (pendingDismiss != null && getContext() != null) {
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });

        // Kept so the okay listener can dismiss this exact dialog.
        this.dialog = newDialog;
        return newDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the texts, the okay visibility, the image load and
        // the click listener are all set again each time.
        populateViews();
    }

    private void populateViews() {
        binding.titleText.setText(R.string.dialog_reminder_title_first_time);
        binding.messageText.setText(R.string.dialog_reminder_message_first_time);
        binding.okayButton.setVisibility(View.VISIBLE);

        if (this.lot != null) {
            String mediumImageSource = ImageUtils.toMediumImageUrl(this.lot.getMainImage());
            // When no image URL can be made, nothing is loaded and the image view keeps its layout
            // content. noPlaceholder leaves the view unchanged while a load is in progress.
            if (mediumImageSource != null) {
                Picasso.with(getActivity())
                        .load(mediumImageSource)
                        .config(ImageUtils.getBitmapConfig())
                        .noPlaceholder()
                        .into(binding.lotImage);
            }
        }

        binding.okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static ReminderConfirmationDialog.Builder newBuilder() {
        return new ReminderConfirmationDialog.Builder();
    }

    public static final class Builder extends AlertDialogFragment.Builder {

        private Lot lot;

        public ReminderConfirmationDialog.Builder setLot(final Lot lot) {
            this.lot = lot;
            return this;
        }

        @Override
        public Bundle toBundle() {
            final Bundle parentBundle = super.toBundle();
            // A null lot is stored as is. onCreate then reads back null, and populateViews skips
            // the image.
            parentBundle.putParcelable(LOT_ARG_KEY, this.lot);
            return parentBundle;
        }

        @Override
        public AlertDialogFragment show(final FragmentManager fragmentManager, final String tag) {
            return showDialog(fragmentManager, tag);
        }

        /**
         * Returns null and shows nothing when the manager is null or destroyed. Otherwise it shows
         * a new fragment under tag, after any dialog already there is dismissed.
         */
        public ReminderConfirmationDialog showDialog(final FragmentManager fragmentManager, final String tag) {
            ReminderConfirmationDialog result = null;

            if (fragmentManager != null) {
                if (!fragmentManager.isDestroyed()) {
                    result = newInstance(toBundle());
                    DialogUtils.dismissExistingDialog(fragmentManager, tag);
                    result.show(fragmentManager, tag);
                }
            }
            return result;
        }
    }
}
