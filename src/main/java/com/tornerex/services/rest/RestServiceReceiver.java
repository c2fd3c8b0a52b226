/*
 * Receives a REST result broadcast and reads its uuid, action, success flag and "values"
 * Parcelable. It hands them to dispatchResponse on a new RestServiceManager, which reaches the
 * shared static handler list.
 */
package com.tornerex.services.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.tornerex.utils.AnalyticsUtil;

public class RestServiceReceiver extends BroadcastReceiver {

    public static final String TAG = RestServiceReceiver.class.getName();

    public RestServiceReceiver() {
        super();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String uuid = intent.getStringExtra("uuid");
            String action = intent.getStringExtra("action");
            // A missing "success" extra counts as success.
            boolean success = intent.getBooleanExtra("success", true);
            Parcelable parcelable = intent.getParcelableExtra("values");
            RestServiceManager restMngr = new RestServiceManager(context);
            restMngr.dispatchResponse(uuid, action, success, parcelable);
        }
        catch (Exception e) {
            // Failures are reported rather than rethrown, so onReceive always returns normally.
            AnalyticsUtil.reportException(e);
        }
    }

}
