/*
 * Checks what the splash screen does at start-up with different app assets, backend availability
 * and stored session data: upgrade prompts, re-authentication, the network-error retry, one-tap
 * sign-in and forwarding a proxy Intent. A final test logs out from home's drawer. Each test sets
 * state through control or signIn before building SplashActivity, then waits for the activity the
 * splash screen starts or the dialog it shows. dialog finds a shown dialog by its tag after
 * waiting for the fragment manager to hold it.
 */
package com.tornerex.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.tornerex.AppTestBase;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.OneTapLoginActivity;
import com.tornerex.activities.RegistrationActivity;
import com.tornerex.activities.SearchActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.RetrofitUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start-up with a session, one-tap, outage, proxy launch and log out. */
public class SessionTest extends AppTestBase {

    /** The dialog shown under tag, once its view is there. */
    private DialogFragment dialog(FragmentActivity activity, String tag) {
        // The dialog is added asynchronously, so the lookup is repeated until the fragment manager
        // holds a fragment under this tag.
        waitUntil(tag + " shown", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment dialog, int id) {
        // Reads from getDialog(), so the dialog must already have been created, which dialog()
        // waits for.
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void forcedUpgradeBlocksStartAndOpensStore() throws Exception {
        // The must_update asset turns the splash screen into a blocking upgrade dialog before any
        // session check.
        control("assets?upgrades.must_update=true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment upgrade = dialog(splash, AlertDialogFragment.TAG);
        assertEquals("A new version of the app is ready.", text(upgrade, R.id.message));
        // The forced upgrade cannot be dismissed with back; its positive button is the only way
        // on.
        assertFalse(upgrade.isCancelable());
        upgrade.getDialog().findViewById(R.id.positive_btn).performClick();
        // The positive button starts a view Intent for the app's store page, which the application
        // shadow records.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.tornerex.jewelry", store.getDataString());
    }

    @Test
    public void optionalUpgradeRejectedGoesOn() throws Exception {
        control("assets?upgrades.should_prompt=true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment upgrade = dialog(splash, AlertDialogFragment.TAG);
        // The optional prompt offers "Later" as its negative button, and tapping it lets the start
        // continue.
        assertEquals("Later", text(upgrade, R.id.negative_btn));
        upgrade.getDialog().findViewById(R.id.negative_btn).performClick();
        // No session exists in this test, so continuing leads to registration.
        waitForStarted(RegistrationActivity.class);
    }

    @Test
    public void savedSessionIsReauthenticatedAndOpensHome() {
        signIn("ann@example.com", "secret123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A stored session makes the splash screen go straight to home.
        waitForStarted(NavigationActivity.class);
    }

    @Test
    public void sessionTheBackendNoLongerKnowsShowsTheNetworkError() throws Exception {
        // The account is created through the REST API directly, and executeCall runs it before
        // signIn uses the same email and password.
        RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.signUp(
                new RegistrationInfo("Dee", "dee@example.com", "secret789", null, "UTC", null, null, null)));
        signIn("dee@example.com", "secret789");
        control("reset"); // the stand-in forgets Dee and her session
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog(splash, NetworkErrorDialogFragment.TAG);
        // When the backend rejects the stored session, the splash screen only shows the error and
        // starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedSignInOffersOneTapBackToHome() {
        // what the last sign-in stored (RestService keeps it; log out does not remove it)
        FileUtils.saveSignInInfo("Ann", "secret-ann");
        // With sign-in info on file but no current session, the splash screen offers one-tap
        // instead of registration.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent oneTapIntent = waitForStarted(OneTapLoginActivity.class);
        // The splash screen is stopped while one-tap covers it, so restart and resume run its
        // start logic again later.
        splash.pause().stop();
        OneTapLoginActivity oneTap = Robolectric.buildActivity(OneTapLoginActivity.class, oneTapIntent).setup().get();
        assertEquals("Ann", ((TextView) oneTap.findViewById(R.id.one_tap_name)).getText().toString());
        oneTap.findViewById(R.id.one_tap_sign_in).performClick();
        waitUntil("one-tap done", oneTap::isFinishing);
        assertTrue(LoggedInUtils.isLoggedIn());
        // Back on the splash screen after one-tap, the now logged-in user goes to home.
        splash.restart().resume();
        waitForStarted(NavigationActivity.class);
    }

    @Test
    public void networkErrorDialogRetriesUntilTheServerAnswers() throws Exception {
        // The server stays unreachable until the test turns it back on.
        control("down?on=true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment error = dialog(splash, NetworkErrorDialogFragment.TAG);
        assertEquals("Cannot connect. Please check your connection and try again.", text(error, R.id.message));
        View reconnect = error.getDialog().findViewById(R.id.layout_reconnect);
        // Tapping retry hides the reconnect layout while the retry runs.
        error.getDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals(View.GONE, reconnect.getVisibility());
        // The retry fails again, so the layout comes back and the dialog stays.
        waitUntil("reconnect offered again", () -> reconnect.getVisibility() == View.VISIBLE);

        control("down?on=false");
        error.getDialog().findViewById(R.id.positive_btn).performClick();
        // Once the server answers, the retry continues the start. Without a session this leads to
        // registration, and the error dialog is removed.
        waitForStarted(RegistrationActivity.class);
        assertNull(splash.getSupportFragmentManager().findFragmentByTag(NetworkErrorDialogFragment.TAG));
    }

    @Test
    public void proxyIntentStartsAfterReauth() {
        signIn("ann@example.com", "secret123");
        // The proxy extra carries the Intent to start after re-authentication, here SearchActivity
        // in place of home.
        Intent start = new Intent(app, SplashActivity.class).putExtra("proxy", new Intent(app, SearchActivity.class));
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        waitForStarted(SearchActivity.class);
    }

    @Test
    public void logOutFromDrawerClearsSessionAndRestarts() {
        signIn("ann@example.com", "secret123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(NavigationActivity.class))
                .setup().get();
        // the Facebook session its SDK keeps after a Facebook sign-in
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "000000000000000", "7", null, null, null, null, null, null));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // A one-element array lets the lambda store the found item, since a lambda cannot assign a
        // local variable.
        MenuItem[] logOut = new MenuItem[1];
        // The drawer fills asynchronously, and "Log out" sits in a section's submenu, so only
        // submenu items are searched.
        waitUntil("drawer rows", () -> {
            for (int i = 0; i < drawer.getMenu().size(); i++) {
                MenuItem section = drawer.getMenu().getItem(i);
                for (int j = 0; section.hasSubMenu() && j < section.getSubMenu().size(); j++) {
                    if ("Log out".contentEquals(section.getSubMenu().getItem(j).getTitle())) {
                        logOut[0] = section.getSubMenu().getItem(j);
                    }
                }
            }
            return logOut[0] != null;
        });
        // performIdentifierAction runs the item's handler the way a tap in the drawer would.
        drawer.getMenu().performIdentifierAction(logOut[0].getItemId(), 0);
        waitForStarted(SplashActivity.class);
        // Logging out finishes home, ends the app session and also clears the Facebook token set
        // above.
        assertTrue(home.isFinishing());
        assertFalse(LoggedInUtils.isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
