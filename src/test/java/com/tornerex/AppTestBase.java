/*
 * Base class for the app's Robolectric tests, which run the app against a local StandInServer.
 * Before each test it starts the server once for the JVM, resets it, writes hosts.conf with the
 * server's port, re-initializes ConfigUtil and registers a PubNubService binder for bindService.
 * Tests then drive the app through waitUntil, which turns queued RestService starts into
 * onStartCommand calls on one service instance and idles the main looper between polls. After each
 * test, reflection clears the static state that would otherwise carry into the next test: handler
 * list, EventBus default, LocalBroadcastManager instance, cached preferences and User, and
 * ButterKnife's click flag.
 */
package com.tornerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import android.support.v4.content.LocalBroadcastManager;

import com.braintreepayments.api.internal.BraintreeSharedPreferences;
import com.facebook.internal.FacebookInitProvider;
import com.braintreepayments.api.models.Authorization;
import com.tornerex.application.TornerexApplication;
import com.tornerex.models.User;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.pubnub.PubNubService;
import com.tornerex.services.rest.RestService;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.ConfigUtil;
import com.tornerex.utils.RetrofitUtils;
import com.tornerex.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;

/**
 * The host's part for the tests: one stand-in server on an ephemeral 127.0.0.1 port for the whole run, the hosts
 * setting (hosts.conf, read by ConfigUtil) pointed at it, and the services a device would run (RestService for
 * each start, PubNubService for each bind).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server serves every test of the run; it is started lazily by the first test
     * and never stopped here.
     */
    private static StandInServer server;

    protected Application app;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            // Port 0 takes any free port; server.port() reports the one actually bound, which is
            // why hosts.conf is written from it.
            server = StandInServer.start(0);
        }
        // Each test begins against the server's reset state, whatever the previous test changed
        // there.
        control("reset");
        app = RuntimeEnvironment.getApplication();
        // what a device starts with the process: the Facebook SDK's initializer of its manifest
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tornerex.jewelry.FacebookInitProvider");
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/hosts.conf")) {
            out.write(("host=127.0.0.1:" + server.port() + "\nprotocol=http\n").getBytes(StandardCharsets.UTF_8));
        }
        ConfigUtil.init(app);
        // no Google Play services on this host: the advertising-id service can't be bound
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The service is created once per test and its binder registered, so every bindService for
        // PubNubService returns this same binder without starting a service.
        PubNubService pubNub = Robolectric.buildService(PubNubService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PubNubService.class), pubNub.onBind(new Intent(app, PubNubService.class)));
    }

    /** Calls the stand-in's own control endpoint, e.g. control("close?lot=1001&winner=101"); returns the body. */
    protected static String control(String call) throws Exception {
        // Uses the static server, so it works only once a pointAppAtStandIn has run.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "_control/" + call).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes the whole stream one token; an empty body has no token and
            // yields an empty string.
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Instance fields, and JUnit makes a new instance per test, so each test starts with no
     * RestService and startId 0.
     */
    private RestService restService;
    private int startId;

    /**
     * Ends what a device would end with the app's process: the test's RestService (its pool thread would take the
     * next test's jobs off their static queue), and the static RestServiceManager handlers and EventBus
     * subscribers and local receivers of this test's activities and fragments, which Robolectric never destroys; and
     * the app's static caches of this test's preferences (SharedPreferencesUtil) and signed-in User.
     */
    @After
    public void endProcess() throws Exception {
        // Null when the test never started a RestService.
        if (restService != null) {
            restService.onDestroy();
        }
        // The reflected field names must match those classes; if one is renamed, getDeclaredField
        // throws NoSuchFieldException and every test fails here.
        Field handlers = RestServiceManager.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the default instance null, the next EventBus.getDefault() builds a new bus with no
        // subscribers.
        bus.set(null, null);
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        User.clearUser();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // Likewise, LocalBroadcastManager.getInstance makes a new manager with no receivers once
        // mInstance is null.
        broadcasts.set(null, null);
    }

    /** Runs what the device would run (started RestService jobs, main-looper work) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        ShadowApplication shadowApp = shadowOf(app);
        // A wall-clock budget of 15 seconds, since part of the work runs on real background
        // threads rather than the looper.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one that already holds returns at once without
        // running any services or looper work.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which leaves the loop and ends the test.
                fail("timed out waiting for " + what);
            }
            Intent started;
            // Drains every start queued so far; starts of services other than RestService are
            // taken off the queue and dropped.
            while ((started = shadowApp.getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && RestService.class.getName().equals(started.getComponent().getClassName())) {
                    // one running service, as on a device: a start of a running service only adds a job
                    if (restService == null) {
                        // Built from the first start intent and created once; later starts go to
                        // this same instance.
                        restService = Robolectric.buildService(RestService.class, started).create().get();
                    }
                    // ++startId gives the starts ids 1, 2, 3 in the order they were queued.
                    restService.onStartCommand(started, 0, ++startId);
                }
            }
            // Runs main-thread work posted so far, such as results handed back from background
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep lets background threads progress between polls instead of
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; polling goes on until the condition holds or time
                // runs out.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity started next, and asserts its class. */
    protected Intent waitForStarted(Class<? extends Activity> expected) {
        // A one-element array lets the lambda hand the intent out.
        final Intent[] next = new Intent[1];
        // Each poll takes the next started activity off the queue, so if another activity was
        // started first, that one is returned and the assertion below fails on it.
        waitUntil(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The intent must name an explicit component; for an implicit one getComponent() returns
        // null and this line throws.
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Signs in through the backend as the app's sign-in does, and keeps the session as RestService does. */
    protected User signIn(String email, String password) {
        User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.signInWithEmail(email, password));
        // The user is stored three ways (save, the preferences' current user,
        // TornerexApplication.login) so that screens started afterwards find a session.
        user.save();
        SharedPreferencesUtil.saveCurrentUser(user);
        TornerexApplication.login(user);
        return user;
    }

    /**
     * Braintree's gateway can't be reached, and the app's Braintree key fixes its address: Braintree's own
     * configuration cache gets what the stand-in answers on the gateway's configuration path for that key.
     */
    protected void braintreeFromStandIn() throws Exception {
        // The key fixes the gateway's configuration URL; only its path is asked of the server,
        // under the server's base URL.
        Authorization key = Authorization.fromString(TornerexApplication.getApiKey());
        Uri url = Uri.parse(key.getConfigUrl());
        // The cache key is the configuration URL with configVersion=3 appended, followed by the
        // bearer, Base64-encoded with flags 0; it has to equal the key Braintree builds for this
        // authorization.
        String cached = Base64.encodeToString(
                (url.buildUpon().appendQueryParameter("configVersion", "3").build() + key.getBearer()).getBytes(), 0);
        // substring(1) drops the path's leading slash, since baseUrl ends with one (control
        // appends to it the same way).
        try (Scanner s = new Scanner(new URL(server.baseUrl() + url.getPath().substring(1)).openStream(), "UTF-8")) {
            // The entry gets a companion "_timestamp" value set to the current time.
            BraintreeSharedPreferences.getSharedPreferences(app).edit().putString(cached, s.useDelimiter("\\A").next())
                    .putLong(cached + "_timestamp", System.currentTimeMillis()).apply();
        }
    }

    /**
     * A new process starts with ButterKnife's click debounce open: a test's last click closes it, and the post that
     * opens it again dies with that test's main looper, so every later ButterKnife click would be dropped.
     */
    @After
    public void openClickDebounce() throws Exception {
        // Reflection, because the flag is a non-public static field of ButterKnife's listener
        // class.
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Again at the start (see endProcess): the last test's late work (pool threads, PubNub) may have cached its
     * preferences or User again after it ended, which the new process would otherwise read as its own.
     */
    @Before
    public void dropCachedSession() throws Exception {
        // Same two steps as in endProcess, repeated at the start of a test.
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        User.clearUser();
    }
}
