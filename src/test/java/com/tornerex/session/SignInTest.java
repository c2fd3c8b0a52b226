/*
 * Drives onboarding from RegistrationActivity: email sign-up and sign-in, Facebook and Google
 * sign-in, password reset, skip, the monkey broadcast, and the inline sign-up popup shown when a
 * logged-out user bids on home. Every path starts at SplashActivity with no session and waits for
 * the activity it starts. The form is reached through its data-binding object. Outcomes are
 * checked through LoggedInUtils, SharedPreferencesUtil and the state text that control returns.
 * Shadow classes stand in for Google Play services so the Google path reaches its connected
 * callback.
 */
package com.tornerex.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.tornerex.AppTestBase;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RegistrationActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.databinding.FragmentRegistrationBinding;
import com.tornerex.databinding.PopupSignupBinding;
import com.tornerex.fragments.RegistrationFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.utils.FacebookUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;

/** The onboarding screen's sign-up, sign-in, social sign-in, password reset, skip and monkey login. */
public class SignInTest extends AppTestBase {

    /**
     * There is no session, so the splash screen starts registration, and that activity is built
     * from the Intent.
     */
    private RegistrationActivity onboarding() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(RegistrationActivity.class, waitForStarted(RegistrationActivity.class)).setup().get();
    }

    private static FragmentRegistrationBinding form(Activity onboarding) {
        // findBinding resolves the whole registration layout's binding from any view inside it,
        // here the email field.
        return DataBindingUtil.findBinding(onboarding.findViewById(R.id.email));
    }

    /** Taps the "Sign in" link under the sign-up form. */
    private static void openSignIn(FragmentRegistrationBinding form) {
        Spanned link = (Spanned) form.signInUpSwitch.getText();
        // The link is a ClickableSpan inside the switch text, so its onClick is called directly
        // with that TextView; index 0 assumes it is the first span.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(form.signInUpSwitch);
    }

    private String dialogMessage(RegistrationActivity onboarding) {
        waitUntil("dialog", () -> onboarding.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG) != null);
        DialogFragment dialog = (DialogFragment) onboarding.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        return ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString();
    }

    private String state() {
        // The checked exception from control is wrapped, so state() can be used inside waitUntil
        // lambdas and assertions.
        try {
            return control("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signUpWithEmailOpensHome() {
        FragmentRegistrationBinding form = form(onboarding());
        // The next button moves to the sign-up fields, which must be shown before they are filled
        // in.
        form.nextButton.performClick();
        form.nameInput.setText("Bea");
        form.emailInput.setText("bea@example.com");
        form.passwordInput.setText("secret456");
        form.submitButton.performClick();
        waitForStarted(NavigationActivity.class);
        // The new account appears in the state with its name immediately followed by its email.
        assertTrue(state().contains("\"name\":\"Bea\",\"email\":\"bea@example.com\""));
        assertTrue(LoggedInUtils.isLoggedIn());
    }

    @Test
    public void signUpWithEmptyFieldsSendsNothing() {
        FragmentRegistrationBinding form = form(onboarding());
        form.nextButton.performClick();
        form.submitButton.performClick();
        // Both empty fields get the same required-field error, and no service is started to send
        // the request.
        String required = app.getString(R.string.validator_required_field_error);
        assertEquals(required, String.valueOf(form.nameInput.getError()));
        assertEquals(required, String.valueOf(form.emailInput.getError()));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void signInWithEmailOpensHome() {
        FragmentRegistrationBinding form = form(onboarding());
        openSignIn(form);
        form.emailInput.setText("ann@example.com");
        form.passwordInput.setText("secret123");
        form.submitButton.performClick();
        waitForStarted(NavigationActivity.class);
        // After sign-in, the account's secret is kept as the current user's secret.
        assertEquals("secret-ann", SharedPreferencesUtil.getCurrentUserSecret());
    }

    @Test
    public void wrongPasswordShowsTheBackendsError() {
        RegistrationActivity onboarding = onboarding();
        FragmentRegistrationBinding form = form(onboarding);
        openSignIn(form);
        form.emailInput.setText("ann@example.com");
        form.passwordInput.setText("wrong-password");
        form.submitButton.performClick();
        // The backend's error text appears unchanged in the alert dialog, and no session is
        // created.
        assertEquals("Invalid email or password.", dialogMessage(onboarding));
        assertFalse(LoggedInUtils.isLoggedIn());
    }

    @Test
    public void facebookLoginTokenSignsUpAndOpensHome() throws Exception {
        RegistrationActivity onboarding = onboarding();
        form(onboarding).facebookLoginButton.performClick();
        // The Facebook button launches FacebookActivity for a result, and the next line gets that
        // request back from the activity shadow.
        assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult login = shadowOf(onboarding).getNextStartedActivityForResult();
        // Facebook's login screen answers with the request it was given and the user's token
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-ann", "000000000000000", "fb-7", FacebookUtil.getReadPermissions(),
                null, null, null, null, null);
        // createTokenResult is not public, so it is found by reflection and made accessible before
        // it is invoked.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The result is delivered with RESULT_OK under the SDK's result key, as the Facebook login
        // screen would deliver it.
        shadowOf(onboarding).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        waitForStarted(NavigationActivity.class);
        // The Facebook token is sent to the backend as the _social credential.
        assertTrue(state().contains("\"_social\":\"fb-token-ann\""));
    }

    /** Google Play services signed in to a Google account: its person, account name and id token. */
    @Implements(Plus.People.class)
    public static class SignedInPerson {
        @Implementation
        public Object a(GoogleApiClient client) {
            return "ann";
        }
    }

    /**
     * Shadow of Plus.Account whose c returns a fixed account name for any client.
     */
    @Implements(Plus.Account.class)
    public static class SignedInAccount {
        @Implementation
        public String c(GoogleApiClient client) {
            return "ann@example.com";
        }
    }

    @Implements(GoogleAuthUtil.class)
    public static class IdToken {
        @Implementation
        public static String getToken(Context context, String account, String scope, Bundle extras) {
            // The token is "google-id-" followed by the account name, which is why the test
            // expects that prefix with the email in the state.
            return "google-id-" + account;
        }
    }

    @Test
    @Config(shadows = {SignedInPerson.class, SignedInAccount.class, IdToken.class})
    public void googleIdTokenSignsUpAndOpensHome() {
        // Granting GET_ACCOUNTS beforehand lets the Google path go on without asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        RegistrationActivity onboarding = onboarding();
        form(onboarding).googleLoginButton.performClick();
        // Google Play services' callback once the client has connected to the signed-in account
        ((RegistrationFragment) onboarding.getSupportFragmentManager().findFragmentByTag(RegistrationFragment.TAG)).onConnected(null);
        // onConnected is called by hand with a null bundle, and the shadows supply the person,
        // account and token.
        waitForStarted(NavigationActivity.class);
        assertTrue(state().contains("\"_social\":\"google-id-ann@example.com\""));
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToSignIn() {
        RegistrationActivity onboarding = onboarding();
        FragmentRegistrationBinding form = form(onboarding);
        openSignIn(form);
        // In sign-in mode the switch label turns the form into the forgot-password form, which
        // hides the password.
        form.switchLabel.performClick();
        assertEquals(View.GONE, form.passwordLayout.getVisibility());
        form.emailInput.setText("ann@example.com");
        form.submitButton.performClick();
        assertEquals(onboarding.getString(R.string.reset_password_dialog_text), dialogMessage(onboarding));
        // The dialog can appear before the request lands, so the test waits for the email to be
        // recorded in _password_resets.
        waitUntil("reset request", () -> state().contains("\"_password_resets\":[\"ann@example.com\"]"));
        ((DialogFragment) onboarding.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG))
                .getDialog().findViewById(R.id.positive_btn).performClick();
        // Confirming the dialog goes back to sign-in, and the password field is shown again.
        assertEquals(View.VISIBLE, form.passwordLayout.getVisibility());
    }

    @Test
    public void forgotPasswordWithBadEmailSendsNothing() {
        FragmentRegistrationBinding form = form(onboarding());
        openSignIn(form);
        form.switchLabel.performClick();
        form.emailInput.setText("ann@");
        form.submitButton.performClick();
        // "ann@" fails email validation before anything is sent, so no service is started.
        assertEquals(app.getString(R.string.invalid_email), form.emailInput.getError().toString());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void skipOpensHomeWithoutAccount() throws Exception {
        // The skip asset makes the skip button visible on onboarding.
        control("assets?variants.embedded_registration_flow_skip=true");
        View skip = onboarding().findViewById(R.id.skip_btn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        waitForStarted(NavigationActivity.class);
        // Skipping opens home without creating a session.
        assertFalse(LoggedInUtils.isLoggedIn());
    }

    @Test
    public void monkeyBroadcastSignsIn() {
        onboarding();
        // The second argument is a receiver permission, so only receivers holding DUMP get the
        // credentials in the extras.
        app.sendBroadcast(new Intent("com.tornerex.MONKEY").putExtra("user", "ann@example.com")
                .putExtra("password", "secret123"), Manifest.permission.DUMP);
        waitForStarted(NavigationActivity.class);
        // Monkey sign-in sets monkey mode as well as storing the same secret that email sign-in
        // stores.
        assertTrue(SharedPreferencesUtil.isMonkeyMode());
        assertEquals("secret-ann", SharedPreferencesUtil.getCurrentUserSecret());
    }

    /** A logged-out user on home (embedded-only variant) taps bid on the first live slot: the inline popup. */
    private NavigationActivity home;

    private PopupSignupBinding inlinePopup() throws Exception {
        // The embedded-only variant makes a logged-out home ask for sign-up inline when a bid is
        // tapped.
        control("assets?variants.embedded_registration_flow_only=true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(NavigationActivity.class))
                .setup().get();
        waitUntil("live slots", () -> home.findViewById(R.id.auction_bid_btn) != null);
        // findViewById returns the first bid button in the hierarchy, which is the first live
        // slot's button.
        home.findViewById(R.id.auction_bid_btn).performClick();
        // idleFor moves the main looper's clock forward by a second and runs the posts that become
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list scrolls the slot into view first
        waitUntil("sign-up popup", () -> shadowOf(app).getLatestPopupWindow() != null);
        // The popup's content view is the root of its binding, so getBinding returns the sign-up
        // popup binding.
        return DataBindingUtil.getBinding(shadowOf(app).getLatestPopupWindow().getContentView());
    }

    @Test
    public void inlineSignUpBeforeABidThenBids() throws Exception {
        PopupSignupBinding popup = inlinePopup();
        // Sign-up needs only an email, so the password stays GONE until the email proves to be
        // taken.
        assertEquals(View.GONE, popup.passwordInputLayout.getVisibility());
        popup.emailInput.setText("cara@example.com");
        popup.signUpButton.performClick();
        waitUntil("signed up", LoggedInUtils::isLoggedIn);
        String bidder = "\"_bidder\":\"" + LoggedInUtils.getUserId() + "\"";
        // The bid is sent only after the sign-up succeeds and is recorded under the new user's id,
        // so the test waits for it.
        waitUntil("the bid, sent after the sign-up", () -> state().contains(bidder));
        assertTrue(state().contains("\"email\":\"cara@example.com\""));
        TextView highBidder = home.findViewById(R.id.highest_bidder);
        // The slot updates to show the new account as its highest bidder.
        waitUntil("the slot showing the new high bidder", () -> highBidder.getText().toString().contains("cara"));
    }

    @Test
    public void inlineSignUpWithTakenEmailTurnsToSignIn() throws Exception {
        PopupSignupBinding popup = inlinePopup();
        popup.emailInput.setText("ann@example.com");
        popup.signUpButton.performClick();
        // A taken email turns the popup into sign-in by showing the password field, and no session
        // is created.
        waitUntil("password asked", () -> popup.passwordInputLayout.getVisibility() == View.VISIBLE);
        assertFalse(LoggedInUtils.isLoggedIn());
    }
}
