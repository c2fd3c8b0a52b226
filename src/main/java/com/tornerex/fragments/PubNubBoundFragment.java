/*
 * Abstract fragment base that ties a fragment to its host activity's PubNub service connection and
 * to EventBus. On attach it requires a PubNubBoundActivity host, then registers as a connection
 * listener and as an EventBus subscriber. On detach it undoes both registrations and drops the
 * host. Subclasses hook into the service connection callbacks and slot updates. The base class
 * itself shows the win dialog and turns failed-bid error codes into a bid-button state and, where
 * needed, a dialog.
 */
package com.tornerex.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tornerex.activities.PubNubBoundActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.event.slot.OnYouWon;
import com.tornerex.exceptions.payflow.WinDialogShowException;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.TimedAlertDialogFragment;
import com.tornerex.fragments.dialog.WinDialog;
import com.tornerex.jewelry.R;
import com.tornerex.models.net.BidError;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.State;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.services.pubnub.PubNubService;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PubNubBoundFragment
        extends BaseFragment
        implements ServiceConnection, RestServiceManager.ServiceResponseHandler {

    public static final String TAG = PubNubBoundFragment.class.getName();

    // Attributes
    private PubNubBoundActivity activity;

    protected Set<UUID> pendingUuids = new HashSet<>();

    // Lifecycle methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host fails right away with ClassCastException, so later code can assume the
        // activity field is a PubNubBoundActivity while attached.
        if (context instanceof PubNubBoundActivity) {
            activity = (PubNubBoundActivity) context;
            activity.addConnectionListener(this);
            EventBus.getDefault().register(this);
        } else {
            throw new ClassCastException(context.toString()
                    + " must attach PubNubBoundActivity");
        }
    }

    @Override
    public void onDetach() {
        // The activity is still used here, so it must be released only after both unregistrations,
        // and onAttach must have succeeded first.
        activity.removeConnectionListener(this);
        EventBus.getDefault().unregister(this);
        activity = null;

        super.onDetach();
    }

    // ServiceConnection

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Clients should override
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clients should override
    }

    /**
     * Returns false because this class registers and unregisters with EventBus itself in onAttach
     * and onDetach.
     */
    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    // EventBus methods

    /**
     * Client should override for custom slot operations
     * @param event Parsed Slot update event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlotReceived(@NonNull Slot event) {
        // clients should override
    }

    /**
     * Being sticky, an OnYouWon posted before this fragment registered is still delivered once it
     * registers in onAttach, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showYouWonDialog(OnYouWon onYouWon) {
        WinDialog.Builder builder = WinDialog.builder();
        builder.setMessage(AssetManager.getInstance().getYouWon())
                .setTitle(AssetManager.getInstance().getYouWonTitle())
                .setNeutralBtnText(AssetManager.getInstance().getYouWonCta());

        WinDialog dialog = builder.createIfNotDestroyed(getChildFragmentManager(), WinDialog.TAG);
        // createIfNotDestroyed can return null; then no dialog is configured and the failure goes
        // to analytics instead.
        if (dialog != null) {
            dialog.setOnYouWon(onYouWon);
            // Not cancelable, so the user must close it with the neutral button.
            dialog.setCancelable(false);
        } else {
            AnalyticsUtil.reportException(WinDialogShowException
                    .fromMessage("Unable to show win dialog"));
        }
    }

    protected void processFailPostBid(@NonNull Slot slot, @NonNull ErrorResponse error) {
        Logger.d("SLOTS - [PubNubBoundFragment#processFailPostBid] " + error.getErrorCode());
        // Assumes the slot's element under "bid-button" is a BidButtonElement; any other type
        // fails the cast.
        BidButtonElement bidButton = (BidButtonElement) slot.getElement("bid-button");
        // OUTBID leaves the state alone and sets a 2-second expiry, and a high bidder is shown as
        // Winning. Every other code re-enables the button and may show a dialog.
        if (error.getErrorCode() == BidError.OUTBID) {
            bidButton.setExpiresInSeconds(2);
        } else if (error.getErrorCode() == BidError.BIDDER_IS_HIGH_BIDDER) {
            bidButton.setState(State.Winning);
        } else {
            bidButton.setState(State.Enabled);
            // Acknowledge text takes priority: the timed obtrusive dialog appears only when the
            // acknowledge text is empty and the obtrusive text is not.
            if (!TextUtils.isEmpty(error.getErrorAcknowledge())) {
                // Unpaid bidders get fixed resource text rather than the server text, and OK
                // starts the payment flow for unpaid bids.
                if (error.getErrorCode() == BidError.BIDDER_IS_UNPAID) {
                    AlertDialogFragment dialogFragment =
                            AlertDialogFragment
                                    .builderWithResIds(R.string.oops, R.string.bid_error_unpaid)
                                    .setNegativeBtnTextResId(R.string.cancel)
                                    .setPositiveBtnTextResId(R.string.ok_caps)
                                    .show(getChildFragmentManager(), AlertDialogFragment.TAG);
                    dialogFragment.setListener(new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onDialogPositiveClick() {
                            PaymentsUtil.startPaymentFlowForUnpaid(getActivity(),
                                    "Unpaying bidder");
                        }

                        @Override
                        public void onDialogNegativeClick() {
                        }

                        @Override
                        public void onDialogNeutralClick() {

                        }
                    });
                    // Not cancelable, so the user has to pick OK or Cancel.
                    dialogFragment.setCancelable(false);

                } else if (error.getErrorCode() != BidError.BIDDER_IS_NOT_OPTED_IN) {
                    AlertDialogFragment.builderWithText(getString(R.string.oops), error.getErrorAcknowledge())
                            .setNeutralBtnTextResId(R.string.ok_caps)
                            .show(getChildFragmentManager(), AlertDialogFragment.TAG);
                }
            } else if (!TextUtils.isEmpty(error.getErrorObtrusive())) {
                // The dialog title comes from the error field and the body from the obtrusive
                // text.
                TimedAlertDialogFragment.newBuilder(error.getError(), error.getErrorObtrusive())
                        .setInterval(3)
                        .setNeutralBtnTextResId(R.string.ok_caps)
                        .show(getChildFragmentManager(), AlertDialogFragment.TAG);
            }
        }
    }

    // Logic methods

    public boolean isActivityBound() {
        // This is true only while attached and while activity.isBound() returns true;
        // getBinder throws when that call is false.
        return activity != null && activity.isBound();
    }

    /**
     * Callers should check isActivityBound first: this throws IllegalStateException when the host
     * is not bound, and it expects an attached host.
     */
    public PubNubService.Binder getBinder() {
        if (!activity.isBound()) {
            throw new IllegalStateException("Unable to get PubNubService.Binder. Activity is not bound.");
        }

        return activity.getBinder();
    }

}
