/*
 * Shows a win dialog for an OnYouWon event handed in through setOnYouWon and reacts to its neutral
 * button. Each time it resumes, it removes that event from EventBus's sticky store and tracks a
 * "user_win_dialog" analytics event with the event's value and lot id. The neutral click does four
 * things in order: it tracks a click event, finishes a LotActivity host, starts the unpaid payment
 * flow with source "Modal", and dismisses the dialog. The Builder creates and shows the dialog
 * only when the fragment manager exists and is not destroyed.
 */
package com.tornerex.fragments.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tornerex.activities.LotActivity;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.event.slot.OnYouWon;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;

import org.greenrobot.eventbus.EventBus;

public class WinDialog extends AlertDialogFragment implements AlertDialogFragment.AlertDialogListener {

    /**
     * Null until setOnYouWon is called. It is not stored in the arguments bundle, so a recreated
     * fragment has it null and both tracking steps are skipped.
     */
    private OnYouWon onYouWon;

    public static final String TAG = WinDialog.class.getName();

    public WinDialog() {
    }

    private static WinDialog newInstance(Bundle bundle) {
        WinDialog fragment = new WinDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes this fragment its own AlertDialogListener, so the three click methods below are
        // the handlers for the dialog's buttons.
        setListener(this);
    }

    @Override public void onResume() {
        super.onResume();

        if (onYouWon != null) {
            // EventBus keeps a sticky event and re-delivers it to every new subscriber until it is
            // removed, so removing it here stops the same win from being shown again. Tracking
            // still repeats on every resume.
            EventBus.getDefault().removeStickyEvent(onYouWon);

            TornerexAnalytics.track(
                    UserEventBuilder.forEvent("user_win_dialog")
                            .setValue(onYouWon.getValue())
                            .setLotId(onYouWon.getLotId())
                            .build(),
                    getActivity()
            );
        }
    }

    @Override
    public void onDialogPositiveClick() {
    }

    @Override
    public void onDialogNegativeClick() {
    }

    @Override
    public void onDialogNeutralClick() {
        if (onYouWon != null) {
            TornerexAnalytics.track(
                    UserEventBuilder.forEvent("user_win_dialog_click")
                            .setLotId(onYouWon.getLotId())
                            .build(),
                    getActivity()
            );
        }

        // finish() does not detach the fragment at once, so getActivity() below still returns the
        // activity for the payment flow and the dismiss.
        if (getActivity() instanceof LotActivity) {
            getActivity().finish();
        }

        PaymentsUtil.startPaymentFlowForUnpaid(getActivity(), "Modal");

        // Unlike dismiss(), this does not throw when the host's state is already saved, which can
        // happen once the activity has been asked to finish.
        dismissAllowingStateLoss();
    }

    public void setOnYouWon(OnYouWon onYouWon) {
        this.onYouWon = onYouWon;
    }

    public static WinDialog.Builder builder() {
        return new WinDialog.Builder();
    }

    public static class Builder extends AlertDialogFragment.Builder {

        @Override
        @Nullable
        public AlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            // Delegates so that show can return null instead of failing when the manager is gone
            // or the show throws.
            return createIfNotDestroyed(fragmentManager, tag);
        }

        @Nullable
        public WinDialog createIfNotDestroyed(FragmentManager fragmentManager, String tag) {
            WinDialog fragment = null;

            // A null or destroyed manager cannot commit a transaction, so the method returns null
            // without building a fragment.
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragment = WinDialog.newInstance(toBundle());

                // Clears any dialog already shown under the same tag before the new one is
                // committed, so two do not stack.
                DialogUtils.dismissExisting(fragmentManager, tag);

                try {
                    // Any exception from showing is logged and turns the result into null, so
                    // callers must handle a null return.
                    fragment.show(fragmentTransaction, tag);
                } catch (Exception exception) {
                    AnalyticsUtil.logException(exception);

                    fragment = null;
                }
            }

            return fragment;
        }
    }
}
