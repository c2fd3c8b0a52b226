package com.tornerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tornerex.application.TornerexApplication;
import com.tornerex.models.User;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.pubnub.PubNubService;
import com.tornerex.services.rest.RestService;
import com.tornerex.utils.ConfigUtil;
import com.tornerex.utils.RetrofitUtils;
import com.tornerex.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    private static StandInServer server;

    protected Application app;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        control("reset");
        app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/hosts.conf")) {
            out.write(("host=127.0.0.1:" + server.port() + "\nprotocol=http\n").getBytes(StandardCharsets.UTF_8));
        }
        ConfigUtil.init(app);
        // no Google Play services on this host: the advertising-id service can't be bound
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PubNubService pubNub = Robolectric.buildService(PubNubService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PubNubService.class), pubNub.onBind(new Intent(app, PubNubService.class)));
    }

    /** Calls the stand-in's own control endpoint, e.g. control("close?lot=1001&winner=101"); returns the body. */
    protected static String control(String call) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "_control/" + call).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Runs what the device would run (started RestService jobs, main-looper work) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        ShadowApplication shadowApp = shadowOf(app);
        long end = System.currentTimeMillis() + 15000;
        int startId = 0;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Intent started;
            while ((started = shadowApp.getNextStartedService()) != null) {
                if (RestService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(RestService.class, started).create().startCommand(0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity started next, and asserts its class. */
    protected Intent waitForStarted(Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Signs in through the backend as the app's sign-in does, and keeps the session as RestService does. */
    protected User signIn(String email, String password) {
        User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.signInWithEmail(email, password));
        user.save();
        SharedPreferencesUtil.saveCurrentUser(user);
        TornerexApplication.login(user);
        return user;
    }
}
