/*
 * Shows a network-error dialog whose positive button retries the connection. Pressing it swaps the
 * custom layout to a waiting view. If the device reports a network, it then sends a health-check
 * request through a RestServiceManager created on the first retry. A successful "get_health_check"
 * response dismisses the dialog, while an error response, or no network at all, brings back the
 * reconnect view. The Builder presets the title, message and button text and always shows the
 * dialog under the class TAG.
 */
package com.tornerex.fragments.dialog.networkerror;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.NetworkUtils;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.Logger;

import java.util.UUID;

public class NetworkErrorDialogFragment extends AlertDialogFragment {

    public static final String TAG = NetworkErrorDialogFragment.class.getName();

    /**
     * Both views are null until ButterKnife.bind runs in onCreateDialog, so the show methods must
     * not run before the dialog is created.
     */
    @BindView(R.id.layout_reconnect_wait)
    ViewGroup mLayoutReconnectWait;

    @BindView(R.id.layout_reconnect)
    ViewGroup mLayoutReconnect;

    private RestServiceManager restServiceManager;

    public NetworkErrorDialogFragment() {
    }

    public static NetworkErrorDialogFragment newInstance(Bundle bundle) {
        NetworkErrorDialogFragment fragment = new NetworkErrorDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with no parent because the dialog window becomes its parent, and
        // that is why the InflateParams lint warning is suppressed.
        rootView = inflater.inflate(R.layout.fragment_dialog_network_error, null, false);
        ButterKnife.bind(this, rootView);
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    protected void onDialogPositiveClick() {
        // The waiting view goes up before the request, and retryConnection is responsible for
        // reverting it on error or when there is no network.
        showReconnectWait();
        retryConnection();
    }

    @Override
    protected void onDialogNegativeClick() {
        Logger.d("SLOTS - onDialogNegativeClick about to call dismiss");
        dismiss();
    }

    public static NetworkErrorDialogFragment.Builder builder() {
        return new NetworkErrorDialogFragment.Builder();
    }

    public static class Builder extends AlertDialogFragment.Builder {

        /**
         * The constructor is protected, so callers go through builder(), which sets the default
         * oops title, network-error message and try-again button.
         */
        protected Builder() {
            super();

            setTitleResId(R.string.oops);
            setMessageResId(R.string.network_error);
            setPositiveBtnTextResId(R.string.try_again);
        }

        /**
         * Overridden only to return this subtype, so chained calls keep reaching the
         * show(FragmentManager) method below.
         */
        public NetworkErrorDialogFragment.Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);

            return this;
        }

        /**
         * Always uses TAG, so a second show replaces the first. There is no try/catch, so
         * exceptions from show propagate. The method returns null when the manager is null or
         * destroyed.
         */
        public NetworkErrorDialogFragment show(FragmentManager fragmentManager) {
            NetworkErrorDialogFragment fragment = null;

            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                fragment = NetworkErrorDialogFragment.newInstance(toBundle());

                DialogUtils.dismissExisting(fragmentManager, TAG);
                fragment.show(fragmentManager, TAG);
            }

            return fragment;
        }
    }

    private void showReconnectWait() {
        mLayoutReconnect.setVisibility(View.GONE);
        mLayoutReconnectWait.setVisibility(View.VISIBLE);
    }

    private void showReconnect() {
        mLayoutReconnect.setVisibility(View.VISIBLE);
        mLayoutReconnectWait.setVisibility(View.GONE);
    }

    private void retryConnection() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The manager and its handler are created only once, so repeated taps on try again
            // reuse one handler instead of registering more.
            if (restServiceManager == null) {
                restServiceManager = new RestServiceManager(getActivity());
                restServiceManager.registerHandler(new RestServiceManager.ServiceResponseHandler() {
                    @Override
                    public void onSuccess2(UUID requestId, String command, Parcelable resultData) {
                        // Only the health-check command is handled, and responses for any other
                        // command are ignored.
                        switch (command) {
                            case "get_health_check": {
                                Logger.d("SLOTS - [NetworkErrorDialogFragment#retryConnection] retryConnection about to call dismiss");
                                NetworkErrorDialogFragment.this.dismiss();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError2(UUID requestId, String command, Parcelable resultData) {
                        switch (command) {
                            case "get_health_check": {
                                Logger.d("SLOTS - [NetworkErrorDialogFragment#retryConnection] retryConnection about to call showRetry");
                                NetworkErrorDialogFragment.this.showReconnect();
                                break;
                            }
                        }
                    }
                });
            }
            restServiceManager.requestHealthCheck();
        } else {
            // Without a network no request is sent, and the reconnect view is restored straight
            // away.
            showReconnect();
        }
    }
}
