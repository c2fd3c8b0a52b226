/*
 * Asks the user to rate the app from a data-bound layout with three buttons. Rate opens the app's
 * Play Store page, feedback opens an email draft, and later only closes the dialog. show dismisses
 * any dialog under the class TAG and adds the fragment with commitAllowingStateLoss. Once the
 * activity is created, it records the show date and opts out of the RATE_APP nag; only the later
 * button calls resetNag on it. Every exit tracks an analytics event, including a cancel through
 * onCancel.
 */
package com.tornerex.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.databinding.FragmentRateAppDialogBinding;
import com.tornerex.jewelry.R;
import com.tornerex.preference.NagPreference;
import com.tornerex.utils.DialogUtils;

public class RateAppDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

    public static final String TAG = RateAppDialogFragment.class.getName();

    private FragmentRateAppDialogBinding binding;

    public static RateAppDialogFragment show(@NonNull final FragmentManager fm) {
        DialogUtils.dismissExistingDialog(fm, TAG);
        final RateAppDialogFragment dialog = new RateAppDialogFragment();
        // commitAllowingStateLoss lets the add go ahead even after the host has saved its state,
        // at the cost that the add can be lost if the activity is recreated.
        fm.beginTransaction()
                .add(dialog, TAG)
                .commitAllowingStateLoss();
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The binding is created here, and onActivityCreated relies on it, so onCreateDialog must
        // have run before then.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_rate_app_dialog, null, false);
        builder.setView(binding.getRoot());
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both calls run on every onActivityCreated, so recreating the fragment records the show
        // again.
        NagPreference.INSTANCE.updateRateAppNagLastShownDate();
        NagPreference.INSTANCE.optoutNag("RATE_APP");

        TornerexAnalytics.track(UserEventBuilder.create("rating_modal_shown").build(), getContext());

        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserEventBuilder eventBuilder = UserEventBuilder.create("rating_modal_yes");
                // Builds the store details URL from this app's package name.
                final String uri = String.format("https://play.google.com/store/apps/details?id=%s", getActivity().getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                TornerexAnalytics.track(eventBuilder.build(), getContext());
                // Dismisses the dialog before leaving for the store, so the dialog is gone when
                // the user returns.
                getDialog().dismiss();
                startActivity(goToMarket);
            }
        });

        binding.neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserEventBuilder eventBuilder = UserEventBuilder.create("rating_modal_no");
                // The feedback_email string resource is parsed as the ACTION_SENDTO target URI,
                // and the subject comes from a second resource.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.feedback_email)));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));

                TornerexAnalytics.track(eventBuilder.build(), getContext());
                getDialog().dismiss();
                startActivity(emailIntent);
            }
        });

        binding.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserEventBuilder eventBuilder = UserEventBuilder.create("rating_modal_later");
                // This is the only button that resets the nag, undoing the opt-out made in
                // onActivityCreated.
                NagPreference.INSTANCE.resetNag("RATE_APP");

                TornerexAnalytics.track(eventBuilder.build(), getContext());
                getDialog().dismiss();
            }
        });
    }

    /**
     * onCancel fires on back or an outside touch, not on the dismiss() calls in the button
     * handlers. The dismissed event therefore never doubles with a button event.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        TornerexAnalytics.track(UserEventBuilder.create("rating_modal_dismissed").build(), getContext());
    }
}
