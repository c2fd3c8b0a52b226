/*
 * Shows the invite-a-friend prompt and records what the user does with it. showDialog replaces any
 * instance under TAG, and onCreateDialog inflates the binding that onActivityCreated later wires.
 * Once shown, the prompt records its show date, opts out of the INVITE_FRIENDS nag and tracks the
 * show. "Yes" opens the invite screen, "later" resets that nag so it can come back, and "no"
 * leaves it opted out. Each button sends its own analytics event.
 */
package com.tornerex.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.databinding.FragmentInviteAFriendDialogBinding;
import com.tornerex.jewelry.R;
import com.tornerex.preference.NagPreference;

public class InviteFriendsDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

    public static final String TAG = InviteFriendsDialogFragment.class.getName();
    private FragmentInviteAFriendDialogBinding binding;

    public static final InviteFriendsDialogFragment newInstance() {
        return new InviteFriendsDialogFragment();
    }

    /**
     * Dismisses the earlier instance and adds the new one, both allowing state loss, so this can
     * run after the activity has saved its state without throwing.
     */
    public static final InviteFriendsDialogFragment showDialog(@NonNull FragmentManager fragmentManager){
        final DialogFragment oldDialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if(oldDialogFragment != null){
            oldDialogFragment.dismissAllowingStateLoss();
        }
        final InviteFriendsDialogFragment fragment = newInstance();
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_invite_a_friend_dialog, null, false);
        dialogBuilder.setView(binding.getRoot());
        // Back or an outside tap cancels the dialog and reaches onCancel below; a button's dismiss
        // does not.
        dialogBuilder.setOnCancelListener(this);

        return dialogBuilder.create();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every display: the show date is stored and the nag is opted out before any
        // choice. Only the "later" button undoes the opt-out.
        NagPreference.INSTANCE.updateInviteNagLastShownDate();
        NagPreference.INSTANCE.optoutNag("INVITE_FRIENDS");

        AnalyticsEvent analyticsEvent = UserEventBuilder.forEvent("invite_modal_shown").build();
        TornerexAnalytics.track(analyticsEvent, getContext());

        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserEventBuilder userEventBuilder = UserEventBuilder.forEvent("invite_modal_yes");
                startActivity(InviteFriendsVariableActivity.createIntent(getActivity()));
                TornerexAnalytics.track(userEventBuilder.build(), getContext());
                // A plain dismiss does not cancel, so the "invite_modal_dismissed" event is not
                // also sent.
                getDialog().dismiss();
            }
        });

        binding.neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserEventBuilder userEventBuilder = UserEventBuilder.forEvent("invite_modal_later");
                // Clears the opt-out set on display, so this prompt stays eligible to appear
                // again.
                NagPreference.INSTANCE.resetNag("INVITE_FRIENDS");
                TornerexAnalytics.track(userEventBuilder.build(), getContext());
                getDialog().dismiss();
            }
        });

        binding.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserEventBuilder userEventBuilder = UserEventBuilder.forEvent("invite_modal_no");

                TornerexAnalytics.track(userEventBuilder.build(), getContext());
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Only cancels land here. Each cancel is tracked as "invite_modal_dismissed", and the nag
        // stays opted out.
        super.onCancel(dialog);
        final UserEventBuilder userEventBuilder = UserEventBuilder.forEvent("invite_modal_dismissed");
        TornerexAnalytics.track(userEventBuilder.build(), getContext());
    }
}
