/*
 * Runs startup work on a background thread each time the screen resumes, then decides where the
 * user goes. InitTask initializes networking and analytics and loads experiment assets into the
 * AssetManager. A failed load shows a non-cancelable network error dialog, an available upgrade
 * shows an upgrade dialog, and otherwise initApp routes the user. Logged-in users are
 * re-authenticated and launched when that succeeds. Users who are not logged in go to one-tap
 * login, straight into the app, or to registration. Results of rest requests reach onSuccess2 and
 * onError2 only while the handler is registered, between onResume and onPause.
 */
package com.tornerex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.JsonObject;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.User;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.network.NetworkUtils;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.preference.NagPreference;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;

import java.util.UUID;

/**
 * Activity that displays splash screen and performs init tasks on app open.
 */
public class SplashActivity extends AppCompatActivity implements RestServiceManager.ServiceResponseHandler {

    private InitTask initTask;
    private RestServiceManager serviceManager;
    /**
     * Deep-link data from the launching intent. When the intent has none, the deferred lookup
     * fills it asynchronously, so what launchApp sees depends on whether that callback has run
     * yet.
     */
    private AppLinkData appLinkData;
    /**
     * Non-null while the error dialog is shown; showNetworkError checks it so only one dialog is
     * shown at a time, and a successful health check resets it.
     */
    private NetworkErrorDialogFragment networkErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.SplashActivity");
        super.onCreate(savedInstanceState);
        Logger.d("SLOTS - [Activity#onCreate] " + getClass().getSimpleName());
        setContentView(R.layout.activity_splash);
        serviceManager = new RestServiceManager(this);

        // The launch count is raised only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            NagPreference.INSTANCE.increaseLaunchCount();
        }

        // Stores the app link data for use when the app launches.
        appLinkData = AppLinkData.createFromActivity(this);
        if (appLinkData == null) {
            AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> this.appLinkData = appLinkData);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.SplashActivity");
        super.onResume();
        // The handler is registered before the task starts, so responses to requests made by
        // initApp are received. A new InitTask runs on every resume, so the whole init repeats
        // when the screen returns from the background.
        serviceManager.registerHandler(this);
        initTask = new InitTask();
        initTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        serviceManager.unregisterHandler(this);
        // With cancel(true) the task's onPostExecute is skipped, so no dialog or navigation starts
        // while the screen is paused.
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
    }

    @Override
    public void onSuccess2(@NonNull UUID requestId, @NonNull String request
            , @Nullable Parcelable data) {
        switch (request) {
            // Re-auth succeeded, so the app is launched.
            case "post_re_auth":
                launchApp();
                break;

            case "get_health_check":
                networkErrorDialog = null;
                // The health check passed, so the init sequence is run again from the start.
                initTask = new InitTask();
                initTask.execute();
                break;
        }
    }

    /**
     * Any failed request, including re-auth, leads to the network error dialog.
     */
    @Override
    public void onError2(@NonNull UUID requestId, @NonNull String request, @Nullable Parcelable data) {
        showNetworkError();
    }

    private void showNetworkError() {
        if (networkErrorDialog == null) {
            // Not cancelable
            networkErrorDialog = NetworkErrorDialogFragment.builder()
                    .setCancelable(false)
                    .show(getSupportFragmentManager());
        }
    }

    private void initApp() {
        Logger.d("SLOTS - Calling SplashActivity.initApp");

        // The logged-in branch only sends the re-auth request; navigation waits for onSuccess2 or
        // onError2.
        if (LoggedInUtils.isLoggedIn()) {

            // Attempt re-auth on app open
            serviceManager.reAuth(User.getUser().getSecret());
        } else {

            // If user credentials are stored do a one tap login.
            String[] credentials = FileUtils.readStoredCredentials();
            if (credentials != null) {
                // The first stored credential is passed as the first login argument and the second
                // as the second.
                startActivity(OneTapLoginActivity.createIntent(this, credentials[0], credentials[1]));
            } else {
                // Either launch app or go to the registration page depending on the registration flow variant
                if (AssetManager.getInstance().getVariants().isEmbeddedRegistrationFlowOnly()) {
                    AnalyticsUtil.logBreadcrumb("SplashActivity: starting app");
                    launchApp();
                } else {
                    AnalyticsUtil.logBreadcrumb("SplashActivity: starting onboarding");
                    startActivity(RegistrationActivity.createIntent(this, PushNotificationHandler.transformUriToBundle(getIntent().getData(), true)));
                }

                // We launch the App or activity from this activity now we can finish.
                finish();
            }
        }
    }

    /**
     * Checks for app upgrades from asset manager and prompts user to upgrade.
     *
     * @return {@code true} if there is an upgrade and we need to stop app init, {@code false} otherwise
     */
    private boolean checkUpgrades() {
        // A must-update dialog has only an accept button, which opens the store, so init never
        // continues from it. A should-update dialog continues init through initApp when it is
        // rejected. Missing title, message or accept text, or missing reject text for the optional
        // prompt, gives no dialog and false, so init goes on.
        boolean upgradePrompted = false;
        AssetsContainer.Upgrades upgrades = AssetManager.getInstance().getUpgrades();
        if (upgrades != null) {
            String title = upgrades.getTitle();
            String message = upgrades.getMessage();
            String acceptText = upgrades.getAcceptText();
            String rejectText = upgrades.getRejectText();

            // If title, message, or accept text are null we can't show a prompt;
            if (title == null || message == null || acceptText == null) {
                return upgradePrompted;

            } else if (upgrades.getMustUpdate()) {
                final AlertDialogFragment mustUpdateDialog = AlertDialogFragment.builderWithText(title, message)
                        .setPositiveBtnText(acceptText).setCancelable(false)
                        .show(getSupportFragmentManager(), AlertDialogFragment.TAG);

                mustUpdateDialog.setCancelable(false);
                mustUpdateDialog.setListener(new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onDialogPositiveClick() {
                        GeneralUtils.openPlayStore(SplashActivity.this);
                    }

                    @Override
                    public void onDialogNegativeClick() {
                    }

                    @Override
                    public void onDialogNeutralClick() {
                    }
                });
                upgradePrompted = true;

            } else if (upgrades.getShouldPrompt()) {
                // If reject text is null we can't prompt non must update upgrades
                if (rejectText == null) {
                    return upgradePrompted;
                }

                final AlertDialogFragment shouldUpdateDialog = AlertDialogFragment.builderWithText(title, message)
                        .setPositiveBtnText(acceptText)
                        .setNegativeBtnText(rejectText).setCancelable(false)
                        .show(getSupportFragmentManager(), AlertDialogFragment.TAG);

                shouldUpdateDialog.setCancelable(false);
                shouldUpdateDialog.setListener(new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onDialogPositiveClick() {
                        GeneralUtils.openPlayStore(SplashActivity.this);
                    }

                    @Override
                    public void onDialogNegativeClick() {
                        initApp();
                    }

                    @Override
                    public void onDialogNeutralClick() {
                    }
                });
                upgradePrompted = true;
            }
        }

        return upgradePrompted;
    }

    /**
     * Start the initial activity of the app.
     */
    private void launchApp() {
        // A "proxy" extra carries an intent that is started in place of the home screen.
        Intent proxyIntent = getIntent().getParcelableExtra("proxy");
        if (proxyIntent != null) {
            // The URI permission grant flags are cleared so that starting the forwarded intent
            // does not pass on read, write, persistable or prefix URI grants it may carry.
            proxyIntent.setFlags(proxyIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            AnalyticsUtil.logBreadcrumb("SplashActivity: starting proxy intent");
            // Start the proxied activity
            startActivity(proxyIntent);
            finish();
        } else {
            AnalyticsUtil.logBreadcrumb("SplashActivity: starting app");
            AppsFlyerLib.getInstance().setCustomerUserId(LoggedInUtils.getUserId());
            // Payload choice: with no data URI, the launching intent's extras are forwarded. With
            // a URI, the app-link target is used if one was found; otherwise the URI itself is
            // used, after it is sent to AppsFlyer deep-link tracking.
            Uri dataUri = getIntent().getData();
            Bundle pushPayload = null;
            if (dataUri == null) {
                pushPayload = getIntent().getExtras();
            } else {
                if (appLinkData != null) {
                    pushPayload = PushNotificationHandler.transformUriToBundle(appLinkData.getTargetUri(), true);

                } else {
                    AppsFlyerLib.getInstance().sendDeepLinkData(this);
                    pushPayload = PushNotificationHandler.transformUriToBundle(dataUri, true);
                }
            }
            // Go to home screen
            Intent navIntent = NavigationActivity.getAuctionListIntent(this, dataUri, pushPayload);
            // NEW_TASK together with CLEAR_TASK starts the home screen in a fresh task, removing
            // every activity beneath it.
            navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(navIntent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.SplashActivity");
        super.onStart();
    }

    /**
     * As an inner class the task calls the activity's methods directly, and the lint warning about
     * that reference is suppressed; onPause cancels any running instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class InitTask extends AsyncTask<Void, Void, JsonObject> {

        @Override
        protected JsonObject doInBackground(Void... params) {
            return loadInitData(params);
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            onInitComplete(result);
        }

        /**
         * Runs on the background thread. Any exception from the experiments request or the
         * AssetManager update is logged and turned into a null result, which onInitComplete treats
         * as a network failure.
         */
        protected JsonObject loadInitData(Void... params) {
            NetworkUtils.initialize();
            AnalyticsUtil.initAppEventsLogger(getApplicationContext());
            AnalyticsUtil.initScreenDiagonal(getApplicationContext());
            AnalyticsUtil.setBuildInfo();
            AnalyticsUtil.logInstall(SplashActivity.this);
            AnalyticsUtil.logBreadcrumb("SplashActivity: InitTask");
            AnalyticsUtil.storeAppsFlyerId(getApplicationContext());
            JsonObject result = null;

            try {
                // Get assets and update the Asset Manager
                result = TornerexRestApi.INSTANCE.getExperiments();
                AssetManager.getInstance().update(result);
            } catch (Exception e) {
                Logger.logException(e);
                result = null;
            }

            return result;
        }

        /**
         * Runs on the main thread once doInBackground returns. The checks run in this order:
         * network failure first, then the upgrade check, then initApp. When an upgrade dialog is
         * shown, its buttons decide what happens next.
         */
        protected void onInitComplete(JsonObject result) {
            Logger.d("SLOTS - InitTask.onPostExecute:" + result);
            super.onPostExecute(result);
            if (result == null) {
                showNetworkError();
            } else if (checkUpgrades()) {
                // Prompting of upgrade occurred we can stop initialization
                // Does nothing, dialog handles follow up actions.
            } else {
                // If none of the above returns false and init finishes then init the app
                initApp();
            }
        }

    }
}
