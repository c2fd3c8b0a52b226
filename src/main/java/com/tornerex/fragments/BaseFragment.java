/*
 * Base for the app's fragments: it creates a RestServiceManager in onCreate, routes view creation
 * through the abstract createView, and ties REST and EventBus listening to the resumed state.
 * onResume registers the fragment as response handler and EventBus subscriber. onPause undoes both
 * and drops any local broadcast receiver, so responses and events only reach a resumed fragment.
 * The REST response and alert dialog callbacks are empty defaults for subclasses to override.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.Config;
import com.tornerex.application.TornerexApplication;
import com.tornerex.fragments.dialog.BasicAlertDialogFragment;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ErrorHandlingUtil;
import com.tornerex.utils.Logger;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Abstract class that handles initialization of a RestServiceManager. Fragments do not have to
 * override onCreate, but instead implement createView.
 */
public abstract class BaseFragment extends Fragment implements
        BasicAlertDialogFragment.AlertDialogListener, RestServiceManager.ServiceResponseHandler {
    private Handler handler = new Handler();
    /**
     * Created in onCreate from the host activity; onResume and onPause rely on it already
     * existing.
     */
    protected RestServiceManager restServiceManager;
    /**
     * When set, it is unregistered from LocalBroadcastManager and cleared in onPause.
     */
    private BroadcastReceiver broadcastReceiver;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState);

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // This must happen before onResume, which registers this fragment on the manager.
        restServiceManager = new RestServiceManager(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // onCreateView is final, so subclasses supply their view only through createView, and its
        // result is returned as is.
        return createView(inflater, container, savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
        restServiceManager.registerHandler(this);

        // The isRegistered check keeps a repeated onResume from registering twice, which EventBus
        // rejects with an exception.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        restServiceManager.unregisterHandler(this);

        // Checked so that a pause without a matching registration does not try to unregister an
        // object EventBus does not know.
        if (isEventBusEnabled() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(TornerexApplication.getAppContext())
                    .unregisterReceiver(broadcastReceiver);
            // Nulled so that a later pause does not unregister the same receiver again.
            broadcastReceiver = null;
        }
    }

    /**
     * Specifies if a view should register to listen to EventBus events. Can be overridden if a
     * Fragment is not meant to listen to these events.
     *
     * @return true
     */
    protected boolean isEventBusEnabled() {
        // Subclasses that return false are neither registered nor unregistered on EventBus.
        return true;
    }

    /**
     * Empty defaults, so subclasses override only the REST and alert callbacks they need.
     */
    @Override
    public void onSuccess2(UUID requestId, String tag, Parcelable response) {
    }

    @Override
    public void onError2(UUID requestId, String tag, Parcelable error) {
    }

    @Override
    public void onAlertPositiveClick(int requestCode, DialogInterface dialog, int which, Bundle extras) {
    }

    @Override
    public void onAlertNegativeClick(int requestCode, DialogInterface dialog, int which, Bundle extras) {
    }

    @Override
    public void onAlertCancelled(int requestCode, DialogInterface dialog, Bundle extras) {
    }

    @Subscribe
    public void demoSubscribe(String dummy) {
        // Placeholder subscription that should never receive an event: it crashes in debug
        // builds and is only reported otherwise.
        RuntimeException e = new RuntimeException("This should never be called!");

        if (Config.isDebug()) {
            throw e;
        } else {
            AnalyticsUtil.reportException(e);
        }
    }

    /**
     * Hands the error to ErrorHandlingUtil with the host activity cast to AppCompatActivity, so
     * the host must be an AppCompatActivity.
     */
    protected void handleErrorResponse(ErrorResponse errorResponse) {
        Logger.d("SLOTS - [" + this.getClass().getName() + "#onErrorResponse] Calling ErrorHandlingUtil.onErrorResponse via direct protected method call");
        ErrorHandlingUtil.onErrorResponse(errorResponse, (AppCompatActivity) getActivity());
    }

    /**
     * Returns false for a null or finishing activity and true otherwise; the result is a boxed
     * Boolean.
     */
    protected Boolean isActivityActive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    protected RestServiceManager getRestServiceManager() {
        return restServiceManager;
    }
}
