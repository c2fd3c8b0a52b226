/*
 * Logs a user out on a background thread and then tells a listener on the UI thread.
 * doInBackground runs logout, which clears the stored session and update keys and the shared User,
 * calls TornerexApplication.logout, signs out of Facebook and Google Plus, and finally empties the
 * invoice cache. Google Plus sign-out needs a connected client. GooglePlusLogoutHandler therefore
 * starts connecting in its constructor, tries to sign out right away, and tries again from
 * onConnected once the connection is up.
 */
package com.tornerex.asynctasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.tornerex.application.TornerexApplication;
import com.tornerex.models.User;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.urbanairship.UAirship;

/**
 * An utility class for logging out a user from Tornerex, Facebook and Google Plus.
 */
public class LogoutTask extends AsyncTask<Void, Void, Void> {

    /**
     * Called once from onPostExecute, on the UI thread, after every logout step has run.
     */
    public interface LogoutTaskListener {
        void onLogout();
    }

    /**
     * May be null; onPostExecute then skips the callback.
     */
    private LogoutTaskListener listener;

    public LogoutTask(LogoutTaskListener l) {
        listener = l;
    }

    @Override
    protected Void doInBackground(Void... params) {
        logout();
        return null;
    }

    /**
     * Public, so it can also be called directly; it then runs on the caller's thread and the
     * listener is not called, since only onPostExecute does that.
     */
    public void logout() {

        // clean up session
        SharedPreferencesUtil.clearUserSession();
        SharedPreferencesUtil.clearUpdateKeys();
        User.getUser().clear();
        TornerexApplication.logout();

        UAirship.a().o().a(false);

        // logout from third party services
        logOutFacebook();
        logOutGooglePlus();

        // clean up invoice cache
        InvoiceCache.getInstance().clear();
    }

    public static void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    public void logOutGooglePlus() {
        // Each call builds a fresh client; the actual sign-out may happen later, in onConnected.
        new GooglePlusLogoutHandler().signOutIfConnected();
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (listener != null) {
            listener.onLogout();
        }
    }

    private static class GooglePlusLogoutHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private GoogleApiClient client;

        public GooglePlusLogoutHandler() {
            client = new GoogleApiClient.Builder(TornerexApplication.getAppContext())
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(Plus.b)
                    .addScope(new Scope("profile"))
                    .addScope(new Scope("email"))
                    .build();
            client.connect();
        }

        public void signOutIfConnected() {
            // connect() is asynchronous, so right after construction this check may fail and do
            // nothing; onConnected calls this again.
            if (client.isConnected()) {
                Plus.f.b(client);
                Plus.f.a(client);
                client.disconnect();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A failed connection is only logged, so no Google sign-out happens in that case.
            Logger.d("onConnectionFailed(), result = " + result);
        }

        @Override
        public void onConnected(Bundle bundle) {
            Logger.d("onConnected(), result = " + bundle);
            signOutIfConnected();
        }

        @Override
        public void onConnectionSuspended(int i) {
            Logger.d("onConnectionSuspended(), cause = " + i);
        }
    }
}
