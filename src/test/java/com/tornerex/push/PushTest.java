/*
 * Sends push payloads to the app as package-restricted broadcasts and checks what each leads to: a
 * notification in the background, an in-app screen or dialog in the foreground, or a launch
 * through the splash screen when a push is opened. setForeground fakes the process importance the
 * app reads to tell these apart. home builds the splash and then the home screen it starts,
 * keeping homeController for later lifecycle calls. Further tests cover deep links, the push modal
 * and its analytics upload, and buy-now refreshes answered through a registered RestServiceManager
 * handler.
 */
package com.tornerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.AppTestBase;
import com.tornerex.activities.CatalogActivity;
import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RegistrationActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.DynamicPushDialog;
import com.tornerex.fragments.dialog.PaymentDialog;
import com.tornerex.fragments.dialog.ReminderDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.Hosts;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.receivers.PushTestReceiver;
import com.tornerex.services.rest.RestService;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * Pushes (Urban Airship, Appboy, the QA receiver), deep links, the push modal, analytics upload and the
 * buy-now refresh. A push is the broadcast the Urban Airship stand-in takes (README, Stand-ins).
 */
public class PushTest extends AppTestBase {

    /**
     * Extras key for the alert text a push carries.
     */
    private static final String ALERT = "com.urbanairship.push.ALERT";

    /**
     * Set by home() on each call; the analytics test pauses the home screen through it.
     */
    private ActivityController<NavigationActivity> homeController;
    /**
     * One-slot holder written by the handler and read by waitUntil lambdas; tests clear it before
     * asking again.
     */
    private final Parcelable[] buyNowResult = new Parcelable[1];
    private final RestServiceManager.ServiceResponseHandler buyNowHandler = new RestServiceManager.ServiceResponseHandler() {
        @Override
        public void onSuccess2(UUID uuid, String action, Parcelable data) {
            // Both the buy-now step and the get_refresh_buy_now action contain buy_now, so either
            // answer is kept and other actions are ignored.
            if (action.contains("buy_now")) {
                buyNowResult[0] = data;
            }
        }

        @Override
        public void onError2(UUID uuid, String action, Parcelable data) {
            // Errors go into the same slot as results, so a test tells them apart by casting to
            // Invoice or ErrorResponse.
            onSuccess2(uuid, action, data);
        }
    };

    @Test
    public void richPushIsShownWhileInBackground() {
        home(null);
        setForeground(false);
        send("com.urbanairship.push.RECEIVED", push(ALERT, "Goes live soon", "title", "Starting soon",
                "push_summary", "Set a reminder", "lot_id", "1005", "push_image_url", Hosts.getBaseUrl() + "img/thumbnail/1005.png"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed for this push, and the poll waits until it has been posted.
        waitUntil("notification", () -> shadowOf(nm).getNotification(300001005) != null);
        Notification n = shadowOf(nm).getNotification(300001005);
        assertEquals("Starting soon", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Set a reminder", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(n.extras.getParcelable(Notification.EXTRA_PICTURE) != null);
        // The picture extra is present, so the image at push_image_url was attached; the
        // notification also goes on the push channel.
        assertEquals("push", n.getChannelId());
    }

    @Test
    public void openedLotPushRoutesThroughSplashToReminder() {
        signIn("ann@example.com", "secret123");
        setForeground(false);
        // An opened push in the background starts the splash screen, which passes the push on to
        // home.
        send("com.urbanairship.push.OPENED", push(ALERT, "Goes live in one hour", "lot_id", "1005"));
        NavigationActivity home = home(waitForStarted(SplashActivity.class));
        // Home shows the reminder dialog for lot 1005 with the push's alert as its message.
        Dialog d = dialog(home, ReminderDialogFragment.TAG);
        assertEquals("Diamond Pendant Necklace", text(d, R.id.lot_name));
        assertEquals("Goes live in one hour", text(d, R.id.message));
    }

    @Test
    public void foregroundPushesRouteInAppWithoutNotification() {
        NavigationActivity home = home(null);
        setForeground(true);
        // In the foreground, a catalog push opens the catalog directly and posts no notification.
        send("com.urbanairship.push.RECEIVED", push("catalog_id", "13", "title", "Necklaces"));
        assertEquals("13", waitForStarted(CatalogActivity.class).getStringExtra("catalog_id"));
        send("com.urbanairship.push.RECEIVED", push("url", Hosts.getBaseUrl() + "help"));
        assertEquals(Hosts.getBaseUrl() + "help", waitForStarted(WebViewActivity.class).getStringExtra("url"));
        // An invoice push shows a PaymentDialog under the AlertDialogFragment tag.
        send("com.urbanairship.push.RECEIVED", push(ALERT, "You won Emerald Drop Earrings", "invoice_id", "7001"));
        Dialog d = dialog(home, AlertDialogFragment.TAG);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG) instanceof PaymentDialog);
        assertEquals("You won Emerald Drop Earrings", text(d, R.id.message));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void appboyTokenIsRegisteredPushesReachTheUserAndOpenedPushLaunchesApp() {
        // Starting the token service with the instance-id event makes the app register its push
        // token, as the first log line under the Appboy tag shows.
        Robolectric.buildService(THFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("Appboy").get(0).msg.startsWith("Registering push token "));
        signIn("ann@example.com", "secret123");
        setForeground(false);
        Bundle appboyPush = new Bundle();
        // This payload nests the push under an extra bundle, unlike the flat bundles sent above.
        appboyPush.putBundle("extra", push(ALERT, "You won Emerald Drop Earrings", "invoice_id", "7001"));
        send("com.google.android.c2dm.intent.RECEIVE", appboyPush);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("Appboy notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        // The opened broadcast action is built from the package name and kept inside the app's
        // package.
        Intent opened = new Intent(app.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED").setPackage(app.getPackageName());
        app.sendBroadcast(opened.putExtra("extra", push("url", Hosts.getBaseUrl() + "help")));
        NavigationActivity home = home(waitForStarted(SplashActivity.class));
        assertEquals(Hosts.getBaseUrl() + "help", waitForStarted(WebViewActivity.class).getStringExtra("url"));
        setForeground(true);
        send("com.google.android.c2dm.intent.RECEIVE", appboyPush);
        assertEquals("You won Emerald Drop Earrings", text(dialog(home, AlertDialogFragment.TAG), R.id.message));
        // In the foreground the same push becomes an alert dialog, and no second notification is
        // posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void pushModalRemindsOfItsLot() {
        NavigationActivity home = home(null);
        setForeground(true);
        // push_id 1 names a known reminder push, whose title and text the modal loads after it
        // opens.
        send("com.urbanairship.push.RECEIVED", push("push_id", "1", "push_type", "reminder"));
        Dialog d = dialog(home, DynamicPushDialog.TAG);
        waitUntil("modal content", () -> "Starting soon".equals(text(d, R.id.title)));
        assertEquals("Diamond Pendant Necklace goes live in one hour.", text(d, R.id.message));
        button(d, "Remind me").performClick();
        // Tapping Remind me stores an alert for user 101 on lot 1005 and closes the modal.
        waitUntil("alert stored", () -> state().contains("\"user_id\":\"101\",\"lot_id\":\"1005\""));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(DynamicPushDialog.TAG) == null);
    }

    @Test
    public void pushModalOfUnknownPushCloses() {
        NavigationActivity home = home(null);
        setForeground(true);
        send("com.urbanairship.push.RECEIVED", push("push_id", "99", "push_type", "reminder"));
        dialog(home, DynamicPushDialog.TAG);
        // An unknown push_id still opens the modal, which then removes itself.
        waitUntil("modal closed", () -> home.getSupportFragmentManager().findFragmentByTag(DynamicPushDialog.TAG) == null);
    }

    @Test
    public void deepLinksOpenTheirTargets() {
        signIn("ann@example.com", "secret123");
        home(new Intent(Intent.ACTION_VIEW, Uri.parse("tornerex://lots/1005-diamond-pendant")));
        // The lot id is the number before the hyphen in the path, 1005 here.
        assertEquals(1005, waitForStarted(LotActivity.class).getLongExtra("lot_id", 0));
        // The email link's p parameter carries the encoded target link, which leads to the invite
        // screen with source push.
        String invite = Uri.encode("https://auctions.example/share_and_earn");
        home(new Intent(Intent.ACTION_VIEW, Uri.parse("https://auctions.example/email?p=" + invite)));
        assertEquals("push", waitForStarted(InviteFriendsVariableActivity.class).getStringExtra("source"));
        // a lot id that is no number, and an email link without its target, leave the app on home
        for (String link : new String[] {"tornerex://lots/abc", "https://auctions.example/email"}) {
            // Runs pending tasks and drains the started-activity queue so home() waits for a home
            // start from this link, not an earlier one.
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            // home() waits for a home screen start, so the test passes only if the bad link leaves
            // the app on home.
            home(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    @Test
    public void deepLinkWhenSignedOutIsKeptForOnboarding() {
        SharedPreferencesUtil.clearUserSession(); // the preferences object outlives tests: no earlier session
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tornerex://lots/1005"))).setup();
        // When the user is signed out, the splash screen sends them to registration and keeps the
        // link's lot id in push_bundle for after onboarding.
        assertEquals("1005", waitForStarted(RegistrationActivity.class).getBundleExtra("push_bundle").getString("lot_id"));
    }

    @Test
    public void channelRegistrationSendsDeviceToken() {
        signIn("ann@example.com", "secret123");
        send("com.urbanairship.push.CHANNEL_UPDATED", push("channel_id", "channel-42"));
        // The channel id arrives as the device token in the backend state.
        waitUntil("token stored", () -> state().contains("\"_device_token\":\"channel-42\""));
    }

    @Test
    public void testPushLaunchesAppAndShowsItsAlert() {
        signIn("ann@example.com", "secret123");
        setForeground(false);
        // An explicit broadcast to PushTestReceiver carries the same flat payload as the other
        // pushes.
        app.sendBroadcast(new Intent(app, PushTestReceiver.class).putExtras(push(ALERT, "QA says hi")));
        NavigationActivity home = home(waitForStarted(SplashActivity.class));
        assertEquals("QA says hi", text(dialog(home, AlertDialogFragment.TAG), R.id.message));
    }

    @Test
    public void analyticsAreUploadedWhenAppGoesToBackground() {
        NavigationActivity home = home(null);
        setForeground(true);
        send("com.urbanairship.push.RECEIVED", push("push_id", "1", "push_type", "reminder"));
        Dialog d = dialog(home, DynamicPushDialog.TAG);
        waitUntil("modal content", () -> button(d, "Not now") != null);
        button(d, "Not now").performClick();
        setForeground(false);
        // The app goes to the background and home is paused; then five seconds of queued
        // main-looper tasks run, including the event upload.
        homeController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("events uploaded", () -> state().contains("\"event\":\"push_dismiss\""));
        // The dismiss event carries the campaign of the modal's push.
        assertTrue(state().contains("\"campaign\":\"standin\""));
    }

    @Test
    public void buyNowInvoiceIsRefreshed() {
        signIn("ann@example.com", "secret123");
        // The handler must be registered before the request so the answer reaches buyNowResult.
        new RestServiceManager(app).registerHandler(buyNowHandler);
        new RestServiceManager(app).postBuyNowStepNow(1001, "lot");
        waitUntil("buy-now invoice", () -> buyNowResult[0] != null);
        Invoice order = (Invoice) buyNowResult[0];
        // Cleared so the wait below sees only the refresh answer.
        buyNowResult[0] = null;
        refreshBuyNow("1001");
        waitUntil("refreshed invoice", () -> buyNowResult[0] != null);
        assertEquals(order.getId(), ((Invoice) buyNowResult[0]).getId());
        // The refresh returns the same order with its current price.
        assertEquals("45.00", ((Invoice) buyNowResult[0]).getPrice());
    }

    @Test
    public void buyNowRefreshWithoutOrderAnswersError() {
        signIn("ann@example.com", "secret123");
        new RestServiceManager(app).registerHandler(buyNowHandler);
        refreshBuyNow("1002");
        waitUntil("error", () -> buyNowResult[0] != null);
        // Lot 1002 has no buy-now order, so the refresh answers with an ErrorResponse carrying
        // this text.
        assertEquals("No buy-now order for this lot", ((ErrorResponse) buyNowResult[0]).getError());
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the app from the launcher (or the given launch intent) and returns the home screen it opens. */
    private NavigationActivity home(Intent launch) {
        // Without a launch intent the user is signed in here; tests that pass one handle the
        // session themselves.
        if (launch == null) {
            signIn("ann@example.com", "secret123");
        }
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Home is built from the intent the splash screen started, so that intent's extras reach
        // home.
        homeController = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(NavigationActivity.class)).setup();
        return homeController.get();
    }

    private void send(String action, Bundle push) {
        // setPackage limits the broadcast to receivers in this app.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtras(push));
    }

    private static Bundle push(String... keysAndValues) {
        Bundle b = new Bundle();
        // Reads keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the process list with this single entry, so the app's importance check reads
        // the chosen state.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private Dialog dialog(FragmentActivity activity, String tag) {
        // Waits for both the fragment and its dialog, since the dialog is created after the
        // fragment is added.
        waitUntil(tag + " shown", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static View button(Dialog d, String title) {
        ViewGroup buttons = d.findViewById(R.id.layout_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Treats every child as a TextView and returns the first whose text matches, or null
            // when none does, which polls rely on while the modal loads.
            if (title.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                return buttons.getChildAt(i);
            }
        }
        return null;
    }

    /** Asks RestService for a buy-now refresh as a caller would: no RestServiceManager method sends it. */
    private void refreshBuyNow(String lotId) {
        Bundle values = new Bundle();
        values.putString("lot_id", lotId);
        // An empty params map is sent along with the lot id.
        values.putSerializable("refresh_buy_now_params", new HashMap<String, String>());
        app.startService(new Intent(app, RestService.class).setAction("get_refresh_buy_now")
                .putExtra("uuid", UUID.randomUUID().toString()).putExtra("values", values));
    }

    private static String state() {
        try {
            // Returns the raw JSON so tests can check it for substrings.
            return control("state");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
