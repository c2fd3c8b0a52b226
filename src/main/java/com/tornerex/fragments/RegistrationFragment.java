/*
 * Drives one login screen that works in three modes: sign-in, sign-up and password reset. It
 * validates the typed fields and hands credentials, registration details, a Facebook access token
 * or a Google id token to the host activity's OnboardingController. The int field mode picks which
 * views are shown and what onSubmitClicked submits. toggleMode flips between sign-up and sign-in,
 * and onForgotPasswordClick switches to reset. Google sign-in runs through a permission check, a
 * GoogleApiClient connection, resolution dialogs whose results return through GoogleSignInHandler,
 * and a background task that fetches the token. A broadcast receiver, registered only between
 * onResume and onPause, can inject stored credentials and submit sign-in at once.
 */
package com.tornerex.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.tornerex.Config;
import com.tornerex.activities.RegistrationActivity;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.controls.OnboardingController;
import com.tornerex.conversion.THConversionListener;
import com.tornerex.databinding.FragmentRegistrationBinding;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.receivers.MonkeyReceiver;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FacebookUtil;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.utils.ViewUtils;
import com.tornerex.validator.FormValidator;
import com.tornerex.validator.Validator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Implements the GoogleApiClient callbacks itself, so onConnected and onConnectionFailed below
 * receive the events of the client built in onActivityResult's sibling onActivityCreated.
 */
public class RegistrationFragment extends BaseFragment
        implements GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = RegistrationFragment.class.getName();
    /**
     * Request code for startResolutionForResult. This fragment's own onActivityResult only
     * forwards to the Facebook callback manager, so the resolution outcome is handled by the
     * handler given to the activity in onGoogleLoginClick.
     */
    protected static final int RC_SIGN_IN = 0;

    /**
     * Built up in onViewCreated: the sign-up validator's fields depend on the email-only variant,
     * while the sign-in validator always checks email and password.
     */
    private FormValidator signUpValidator = new FormValidator();
    private FormValidator signInValidator = new FormValidator();

    /**
     * These single instances are used both inside the FormValidators and directly in the submit
     * methods, to find the first invalid field to focus.
     */
    private Validator emailValidator = FormValidatorUtil.getEmailValidator(true);
    private Validator nameValidator = FormValidatorUtil.getNameValidator(true);
    private Validator passwordValidator = FormValidatorUtil.getPasswordValidator(true);

    /**
     * The values only tell the modes apart in the switch statements. FORGOT_PASSWORD is reached
     * only through onForgotPasswordClick and is left through the reset dialog or toggleMode.
     */
    private static final int SIGN_IN = 1;
    private static final int SIGN_UP = 0;
    private static final int FORGOT_PASSWORD = 2;

    private CallbackManager callbackManager;
    private FragmentRegistrationBinding binding;
    /**
     * Index 0 is the "sign in" link shown on the sign-up form, and index 1 is the "sign up" link
     * shown on the sign-in form, as chosen in updateModeViews.
     */
    private final SpannableString[] switchLinks = new SpannableString[2];
    /**
     * The start value is replaced in onViewCreated, depending on whether any logged-in users are
     * stored.
     */
    protected int mode = SIGN_IN;

    /**
     * The last entry is treated as the most recent email and is pre-filled by applySignInLayout.
     */
    protected String[] savedEmails;
    @Nullable private RegistrationActivity.GoogleSignupHandler googleSignupHandler;
    private GoogleApiClient googleApiClient;

    /**
     * The same span object is set on both switch links, so one click handler serves both
     * directions.
     */
    private ClickableSpan switchSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            // The mode is toggled first so that onNextClicked focuses the first field of the new
            // form.
            toggleMode();
            if (binding != null) {
                onNextClicked(view);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link text in the link colour with no underline, so it reads as a button
            // inside the sentence.
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(getContext(), R.color.link_button_text));
        }
    };

    protected OnboardingController onboardingController;

    /**
     * Attached to the password field in onViewCreated: pressing the keyboard's Done action submits
     * whatever the current mode is, just like the submit button.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmitClicked(view);
                handled = true;
            }
            return handled;
        }
    };

    private BroadcastReceiver monkeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("****** The Monkey is in the house ******");
            // The flag is stored, so every later onResume also refills and submits the stored
            // credentials, not just this broadcast.
            SharedPreferencesUtil.setMonkeyMode(true);
            MonkeyReceiver.applyCredentials(intent);
            // Runs after applyCredentials so that the stored user and password read by
            // restoreSavedCredentials already hold the values from this intent.
            restoreSavedCredentials();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and with it mode, the validators and googleApiClient, outlives
        // configuration changes. Only the view is rebuilt, so onViewCreated runs again each time.
        setRetainInstance(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration, container, false);
        // Exposes this fragment to the layout's binding expressions, which is how the layout can
        // reach the public click methods below.
        binding.setFragment(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every step below needs a live activity for strings, preferences and views, so nothing is
        // set up otherwise.
        if (isActivityActive(getActivity())) {
            // The slogan view is null in layouts that lack it. When it exists, it gets the
            // register title from the remote onboarding config, or the bundled default when the
            // config or its register section is absent.
            if (binding.slogan != null) {
                AssetsContainer.Onboarding onboardingConfig = AssetManager.getInstance().getOnboarding();
                if (onboardingConfig != null) {
                    AssetsContainer.Onboarding.Register registerConfig = onboardingConfig.getRegister();
                    if (registerConfig != null) {
                        binding.slogan.setText(registerConfig.getTitle());
                    } else {
                        binding.slogan.setText(getString(R.string.onboarding_signup_slogan));
                    }
                } else {
                    binding.slogan.setText(getString(R.string.onboarding_signup_slogan));
                }
            }

            savedEmails = SharedPreferencesUtil.getLoggedUsers();
            switchLinks[0] = createSwitchLink(getString(R.string.have_an_account), getString(R.string.sign_in), switchSpan);
            switchLinks[1] = createSwitchLink(getString(R.string.no_account), getString(R.string.sign_up), switchSpan);

            // With no stored logins the user is assumed new and gets sign-up. One or more stored
            // emails give sign-in with the last email pre-filled.
            if (savedEmails == null || savedEmails.length < 1) {
                showSignUpForm();
                mode = SIGN_UP;
            } else {
                showSignInForm();
                mode = SIGN_IN;
            }
            // Without LinkMovementMethod the ClickableSpan in the switch text never receives taps.
            // A highlight colour of 0 is transparent, so no coloured box flashes on tap.
            binding.signInUpSwitch.setMovementMethod(LinkMovementMethod.getInstance());
            binding.signInUpSwitch.setHighlightColor(0);
            binding.passwordInput.setOnEditorActionListener(editorActionListener);
            if (binding != null) {
                binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            }

            // In the email-only variant sign-up checks just the email, because applySignUpLayout
            // hides the name and password fields there.
            if (!AssetManager.getInstance().getVariants().isRegistrationEmailOnly()) {
                signUpValidator.addValidator(R.id.password, passwordValidator);
                signUpValidator.addValidator(R.id.name, nameValidator);
            }
            signUpValidator.addValidator(R.id.email, emailValidator);
            signInValidator.addValidator(R.id.email, emailValidator);
            signInValidator.addValidator(R.id.password, passwordValidator);
        }
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            // Removes the listener added in onViewCreated, since it reads binding views and would
            // otherwise keep running against a view that is being torn down.
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        super.onDestroyView();
    }

    /**
     * Uses the native Facebook app with web fallback. A success with no denied permissions passes
     * the access token string to onEmailEntered. Any denied permission shows an alert instead.
     */
    protected void registerFacebookCallback() {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Even one permission the user just declined counts as a failure, because
                        // the token would lack data the login needs.
                        if (loginResult.getRecentlyDeniedPermissions().size() == 0) {
                            onboardingController.onEmailEntered(loginResult.getAccessToken().getToken());
                        } else {
                            AnalyticsUtil.logFacebookPermissionDenied();
                            // Prep alert dialog fragment
                            AlertDialogFragment.Builder builder = AlertDialogFragment.builderWithText(null, getString(R.string.facebook_permission_denied));
                            // Display AlertDialogFragment
                            builder.setPositiveBtnTextResId(R.string.ok_caps)
                                    .setTitle(getString(R.string.oops))
                                    .show(getChildFragmentManager(), AlertDialogFragment.TAG);
                        }
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsUtil.logFacebookLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        AnalyticsUtil.logFacebookLoginError();
                        AnalyticsUtil.reportException(e);
                        // Retries once through the web login after a native failure. LoginManager
                        // is a singleton, so WEB_ONLY stays set for later clicks until
                        // registerFacebookCallback runs again.
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY).logInWithReadPermissions(RegistrationFragment.this, FacebookUtil.getReadPermissions());
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a RegistrationActivity that is also an OnboardingController; any other
        // host makes this cast throw ClassCastException.
        setOnboardingController((OnboardingController)((RegistrationActivity)getActivity()));

        // The handler keeps only a weak reference to this fragment and is handed to the activity
        // when the Google button is clicked.
        googleSignupHandler = new GoogleSignInHandler(this);

        // Init Google
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(Plus.b)
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .build();

        // The callback manager must exist before registerFacebookCallback binds to it and before
        // onActivityResult forwards results to it, so both depend on this order.
        callbackManager = CallbackManager.Factory.create();
        registerFacebookCallback();
    }

    @Override
    public void onDetach() {
        setOnboardingController(null);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once monkey mode has been set by the receiver, each resume refills the stored
        // credentials and submits sign-in again.
        if (SharedPreferencesUtil.isMonkeyMode()) {
            restoreSavedCredentials();
        }
        Logger.d("Registering a monkey receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tornerex.MONKEY");
        // Only senders holding the DUMP permission can reach this receiver. It is unregistered in
        // onPause, so the pair always matches.
        getActivity().registerReceiver(monkeyReceiver, intentFilter, Manifest.permission.DUMP, null);

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getContext());
        // Check if we have the GET_ACCOUNTS permission before enumerating all the existing
        // accounts on the device.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {

            // Pre-fills the email with the first Google account whose name is a valid email
            // address, and skips names that fail the pattern. This runs after the view was set up,
            // so it overrides the stored email that applySignInLayout put in.
            Account[] accounts = accountManager.getAccountsByType("com.google");

            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    binding.emailInput.setText(possibleEmail);
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(monkeyReceiver);
    }

    private void restoreSavedCredentials() {
        String email = SharedPreferencesUtil.getMonkeyUser();
        binding.emailInput.setText(email);

        String password = SharedPreferencesUtil.getMonkeyPassword();
        binding.passwordInput.setText(password);
        // Submits straight away, so the injected login goes through validation and on to the
        // controller with no user input.
        submitSignIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to the Facebook callback manager, which
        // picks out its own login results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    protected void setOnboardingController(OnboardingController controller) {
        // Set to null in onDetach. Every caller except submitPasswordReset checks for null, so
        // callbacks that arrive after detaching do nothing.
        onboardingController = controller;
    }

    private void submitSignIn() {
        FragmentActivity activity = getActivity();
        if (isActivityActive(activity)) {
            // The keyboard is hidden before validating, so any error messages set by the validator
            // are not covered by it.
            GeneralUtils.hideKeyboard(activity);
            if (signInValidator.validate(this)) {
                if (onboardingController != null) {
                    String email = binding.emailInput.getText().toString();
                    String password = binding.passwordInput.getText().toString();
                    // After validation passes, the email is checked once more for emptiness before
                    // the credentials are passed on.
                    if (!TextUtils.isEmpty(email)) {
                        onboardingController.onCredentialsEntered(email, password);
                    }
                }
            } else {
                // On failure, focus goes to the first invalid field in the order email, then
                // password, matching the order on screen.
                if (!emailValidator.isValid(binding.emailInput.getText().toString())) {
                    binding.emailInput.requestFocus();
                } else if (!passwordValidator.isValid(binding.passwordInput.getText().toString())) {
                    binding.passwordInput.requestFocus();
                }
            }
        }
    }

    private void submitSignUp() {
        FragmentActivity activity = getActivity();
        if (isActivityActive(activity)) {
            // Hide the keyboard
            GeneralUtils.hideKeyboard(activity);
            if (signUpValidator.validate(this)) {
                // The fourth argument is left null, and the device's time zone ID such as
                // "Europe/Paris" is sent. In the email-only variant the name and password are the
                // empty strings set by applySignUpLayout.
                RegistrationInfo registrationInfo = new RegistrationInfo(binding.nameInput.getText().toString(),
                        binding.emailInput.getText().toString(),
                        binding.passwordInput.getText().toString(),
                        null,
                        TimeZone.getDefault().getID(),
                        "onboarding_flow",
                        THConversionListener.INSTANCE.getAdHash(),
                        THConversionListener.INSTANCE.getAfSub1());

                if (onboardingController != null) {
                    onboardingController.onRegistrationInfo(registrationInfo);
                }
            } else {
                // Focus order on failure is name, email, password, which is the top-to-bottom
                // order of the sign-up form.
                if (!nameValidator.isValid(binding.nameInput.getText().toString())) {
                    binding.nameInput.requestFocus();
                } else if (!emailValidator.isValid(binding.emailInput.getText().toString())) {
                    binding.emailInput.requestFocus();
                } else if (!passwordValidator.isValid(binding.passwordInput.getText().toString())) {
                    binding.passwordInput.requestFocus();
                }
            }
        }
    }

    public void onNextClicked(View v) {
        // While the switcher still shows its button child, showNext moves it to the form. Later
        // calls, for example from the switch link, leave the form in place.
        View currentView = binding.signInUpSwitcher.getCurrentView();
        if (currentView instanceof Button) {
            binding.signInUpSwitcher.showNext();
        }

        // On phones the ad images are hidden to make room for the form and keyboard. Tablets keep
        // them.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            binding.adImagesList.setVisibility(View.GONE);
        }

        // Focuses the first visible field of the current form: name on sign-up, or email when the
        // variant hides the name. Reset and sign-in both start at email.
        switch (mode) {
            case SIGN_UP:
                if (AssetManager.getInstance().getVariants().isRegistrationEmailOnly()) {
                    binding.emailInput.requestFocus();
                } else {
                    binding.nameInput.requestFocus();
                }

                GeneralUtils.showKeyboard(getActivity());
                break;
            case FORGOT_PASSWORD:
            case SIGN_IN:
                binding.emailInput.requestFocus();
                GeneralUtils.showKeyboard(getActivity());
                break;
            default:
                // do nothing
                break;
        }
    }

    public void onSubmitClicked(View v) {
        // Routes the submit button and the password field's Done action to the handler for the
        // current mode. Any other value does nothing.
        switch (mode) {
            case SIGN_UP:
                submitSignUp();
                break;
            case SIGN_IN:
                submitSignIn();
                break;
            case FORGOT_PASSWORD:
                submitPasswordReset();
                break;
            default:
                break;
        }
    }

    public void toggleMode() {
        // Any mode other than SIGN_UP, including FORGOT_PASSWORD, leads to SIGN_UP. For example,
        // from reset one toggle gives sign-up, and a second toggle gives sign-in. The mode changes
        // even when the show methods skip the layout because the activity is gone.
        if (mode == SIGN_UP) {
            showSignInForm();
            mode = SIGN_IN;
            if (binding != null) {
                binding.submitButton.setText(R.string.sign_in_email);
            }
        } else {
            showSignUpForm();
            mode = SIGN_UP;
            if (binding != null) {
                binding.submitButton.setText(R.string.sign_up_email);
            }
        }
    }

    /**
     * Subclasses that override this must call super. It sets the texts, clears field errors and
     * fills the stored email.
     */
    @CallSuper
    protected void applySignInLayout() {
        updateModeViews(false);

        // Passing false runs the override below, which clears any leftover error messages on the
        // inputs when the form changes.
        setUserVisibleHint(false);
        binding.nameLayout.setVisibility(View.GONE);
        binding.emailLayout.setVisibility(View.VISIBLE);
        // Show/Hide Google Signup
        binding.googleLoginButton.setVisibility(VerticalUtil.shouldShowGoogleSignup() ? View.VISIBLE : View.GONE);
        binding.facebookLoginButton.setVisibility(View.VISIBLE);
        binding.passwordLayout.setVisibility(View.VISIBLE);
        binding.switchLabel.setVisibility(View.VISIBLE);

        // The most recent stored email is filled in and focus moves to password, since that is the
        // only field left to type.
        if (savedEmails != null && savedEmails.length > 0) {
            binding.emailInput.setText(savedEmails[savedEmails.length - 1]);
            binding.passwordInput.setFocusable(true);
            binding.passwordInput.requestFocus();
        }
    }

    /**
     * Both variants show the email field and social buttons and hide the switch label.
     */
    protected void applySignUpLayout() {
        updateModeViews(true);
        setUserVisibleHint(false);

        binding.emailLayout.setVisibility(View.VISIBLE);
        binding.googleLoginButton.setVisibility(VerticalUtil.shouldShowGoogleSignup() ? View.VISIBLE : View.GONE);
        binding.facebookLoginButton.setVisibility(View.VISIBLE);
        binding.passwordLayout.setVisibility(View.VISIBLE);
        binding.switchLabel.setVisibility(View.GONE);
        // The email-only variant clears name and password before hiding them, so submitSignUp
        // sends empty strings and not stale text from an earlier form.
        if (AssetManager.getInstance().getVariants().isRegistrationEmailOnly()) {
            binding.nameInput.setText("");
            binding.passwordInput.setText("");
            binding.nameLayout.setVisibility(View.GONE);
            binding.passwordLayout.setVisibility(View.GONE);
        } else {
            binding.nameLayout.setVisibility(View.VISIBLE);
            binding.passwordLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Errors are cleared only when the view is hidden. The null checks cover layouts that lack
        // one of the inputs.
        if (!isVisibleToUser) {
            if (binding.nameInput != null) {
                binding.nameInput.setError(null);
            }
            if (binding.emailInput != null) {
                binding.emailInput.setError(null);
            }
            if (binding.passwordInput != null) {
                binding.passwordInput.setError(null);
            }
        }
    }

    private void updateModeViews(Boolean signUpMode) {
        // The text is cleared before the new spanned link is set.
        binding.signInUpSwitch.setText("");
        binding.nextButton.setText(signUpMode ? R.string.sign_up : R.string.sign_in);
        binding.signInUpSwitch.setText(signUpMode ? switchLinks[0] : switchLinks[1]);
        binding.googleLoginButton.setText(signUpMode ? R.string.onboarding_signup_google : R.string.onboarding_signin_google);
        binding.facebookLoginButton.setText(signUpMode ? R.string.onboarding_signup_facebook : R.string.onboarding_signin_facebook);
        if (binding != null) {
            binding.submitButton.setText(signUpMode ? R.string.sign_up_email : R.string.sign_in_email);
        }
    }

    /**
     * The first argument is a format string with one placeholder, and the span runs from the first
     * occurrence of actionText to the end. For example, "Have an account? %s" with "Sign in" gives
     * "Have an account? Sign in", with the span covering indexes 17 to 24. If the formatted text
     * lacks actionText, indexOf returns -1 and setSpan throws.
     */
    private SpannableString createSwitchLink(@NonNull String str, @NonNull String actionText, @NonNull ClickableSpan span) {
        String signInString = String.format(str, actionText);
        SpannableString link = new SpannableString(signInString);
        link.setSpan(span, signInString.indexOf(actionText), signInString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * Both show methods change views only while the activity is active. Callers set mode
     * themselves, whether or not the layout was applied.
     */
    private void showSignInForm() {
        if (isActivityActive(getActivity())) {
            applySignInLayout();
        }
    }

    private void showSignUpForm() {
        if (isActivityActive(getActivity())) {
            applySignUpLayout();
        }
    }

    /**
     * Runs on every layout pass and treats a gap of more than 200dp between the window's root view
     * and this fragment's root as an open keyboard. For example, with a 1920px window, a 1100px
     * fragment and dpToPx(200) giving 600px, the 820px gap hides both social buttons. A smaller
     * gap shows them again, with Google shown only where allowed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = binding.getRoot().getRootView().getHeight() - binding.getRoot().getHeight();
            // Set view visibility based on threshold height if keyboard is shown
            if (heightDiff > ViewUtils.dpToPx(200.0F)) {
                binding.facebookLoginButton.setVisibility(View.GONE);
                binding.googleLoginButton.setVisibility(View.GONE);
            } else {
                binding.facebookLoginButton.setVisibility(View.VISIBLE);
                binding.googleLoginButton.setVisibility(VerticalUtil.shouldShowGoogleSignup() ? View.VISIBLE : View.GONE);
            }
        }
    };

    // Used to dictate whether the Google Api Client should show the resolution dialogs to the User.
    // These dialogs are shown for a variety of reasons (no accounts, update google play services, etc.),
    // and should be displayed to the User if the User has requested the resolution.
    private boolean isResolvingError = false;
    // Set whenever the user connects the Google Api Client, and reset whenever the User
    // logs into a Google account via navigating through resolution dialogs.
    private boolean googleSignInRequested = false;

    /* Overall Google signup flow:
     *  User clicks Google signup button.
     *  |
     * \/
     *  System should check if correct permission to get accounts has been granted ->
     *      if not granted, onGoogleLoginClick should provide a rationale and then request the permission
     *               at this point the execution stops
     *  |
     * \/
     *  System then connects api client:
     *      if GooglePlayServices is fully set up with a main account, connected is called,
     *        which will automatically sign in the User (no further interaction necessary)
     *      |
     *     \/ (if NOT set up)
     *      onConnectionFailed is called (prompts open for various reasons),
     *        resolution dialogs open, prompting the user through connecting to google,
     *        such as adding a google account to their system.
     *    |
     *   \/
     *    onConnectionFailed is called again, now with a resolvable error indicating that the client connected,
     *      but only to determine that this app lacks permissions to access the user's account.
     *      The resolution dialog then prompts the user as to whether
     *      they want to allow this application to access their details.
     *    |
     *   \/
     *    Once the user clicks ok/cancel, onActivityResult is called, kicking off execution again.
     *       If the user clicked ok, the api client reconnects the Google Api Client,
     *       and the program execution jumps back to the program start, except this time we are
     *       properly logged into a Google Account and the onConnected method will be executed.
     *       If the user instead clicked cancel, the program execution does not continue any further.
     */

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.d("onConnected:" + connectionHint);
        // The flag is cleared once a connection succeeds, so later connection failures no longer
        // open resolution dialogs until the user clicks the Google button again.
        googleSignInRequested = false;

        // The token task and progress indicator start only when this call on the client returns
        // non-null; otherwise onConnected ends here with no further feedback.
        if (Plus.e.a(googleApiClient) != null) {
            if (getActivity() instanceof RegistrationActivity) {
                ((RegistrationActivity)getActivity()).showSigningInProgress();
            }
            new GetIdTokenTask().execute((Void) null);
        }
    }

    /**
     * Displays up an alert dialog that states a GooglePlus signup error occurred.
     */
    private void showGoogleSignInError() {
        // This is also reached from the token task after it finishes in the background. The
        // fragment may have been detached by then, so the dialog is shown only while it is still
        // added.
        if (getActivity() != null && isAdded()) {
            // Prep up an AlertDialogFragment.Builder
            AlertDialogFragment.builderWithText(
                    getString(R.string.onboarding_signup_issue_title),
                    getString(R.string.onboarding_signin_google_fail_message))
                    // Set positive button text
                    .setPositiveBtnText(getString(R.string.ok_caps))
                    // Display AlertDialogFragment
                    .show(getFragmentManager(), "");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is only logged; nothing is retried here.
        Logger.d("Connection suspended");
    }

    /**
     * Gets the Id token from the G+ api and passes it up to the parent.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetIdTokenTask extends AsyncTask<Void, Void, String> {
        /**
         * Queries the G+ api for the Id Token String to send to the server.
         *
         * @param params N/A
         * @return Id token String on success or null on error
         */
        @Override
        protected String doInBackground(Void... params) {
            // A null name and an empty name are reported separately below. Either way no token
            // request is made and null is returned, which leads to the error dialog.
            String accountName = null;
            try {
                // Gets the account name through the G+ api
                accountName = Plus.f.c(googleApiClient);
            } catch (Exception e) {
                AnalyticsUtil.reportException(e);
            }

            String idToken = null;
            if (!TextUtils.isEmpty(accountName)) {
                try {
                    // Gets the id token String through the google auth util
                    idToken = GoogleAuthUtil.getToken(TornerexApplication.getAppContext(), accountName, "oauth2:profile email", new Bundle());
                } catch (IOException e) {
                    AnalyticsUtil.reportException(e);
                } catch (GoogleAuthException e) {
                    AnalyticsUtil.reportException(e);
                }
            } else if (accountName == null) {
                AnalyticsUtil.reportException(new RuntimeException("Google Account name is null"));
            } else if (accountName.length() == 0) {
                AnalyticsUtil.reportException(new RuntimeException("Google Account name is empty"));
            }

            return idToken;
        }

        /**
         * Passes the Google Plus connection up to the parent after the id token is queried
         * through the G+ api in doInBackground.
         *
         * @param idToken State passed up from GetIdTokenTask
         */
        @Override
        protected void onPostExecute(String idToken) {
            // Runs on the main thread, so the dialog or controller call below may touch the UI.
            onIdTokenReceived(idToken);
        }

        /**
         * Handler function called when receiving the IdToken.
         *
         * @param idToken IdToken String to be passed up to the parent.
         */
        protected void onIdTokenReceived(String idToken) {
            // Only whether a token arrived is logged, never the token itself.
            Logger.d("ID token received: " + (idToken != null));

            if (idToken == null) {
                showGoogleSignInError();
            } else {
                if (onboardingController != null) {
                    // Hands over the client together with the token. The call is skipped when the
                    // fragment has already detached and the controller was cleared.
                    onboardingController.onGooglePlusConnected(googleApiClient, idToken);
                }
            }
        }
    }

    public void onFacebookLoginClick(View v) {
        // The outcome comes back through onActivityResult, then the callback manager, then the
        // callback registered in registerFacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(RegistrationFragment.this, FacebookUtil.getReadPermissions());
    }

    /**
     * The handler is given to the activity first, so it can pass on the permission grant and
     * resolution results. A host of another type throws only in debug builds and otherwise just
     * goes on.
     */
    public void onGoogleLoginClick(View v) {
        // Hand the Google signup handler to the activity
        if (getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity)getActivity()).setGoogleSignupHandler(googleSignupHandler);
        } else if (Config.isDebug()) {
            throw new RuntimeException("Parent of a SignupFragment should be Signupfragment");
        }

        // Without GET_ACCOUNTS the flow stops here after asking for it. A later grant reaches
        // GoogleSignInHandler.onPermissionGranted, which calls this method again and then takes
        // the connect branch.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the contacts has not yet been granted.
            // Check if we should provide a rationale to the user.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
                // Provide a rationale to the user by showing an indefinite duration snackbar.
                Snackbar.make(getView(), mode == SIGN_UP ?
                                R.string.g_signup_permission_contacts_rationale :
                                R.string.g_signin_permission_contacts_rationale,
                        Snackbar.LENGTH_INDEFINITE) // does not dismiss (must tap ok)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request the permission (if attached still).
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.GET_ACCOUNTS}, 1);
                                }
                            }
                        })
                        .show();
            } else {
                // No rationale needed, so request the permission directly.
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.GET_ACCOUNTS}, 1);
            }
        } else {
            // Permission already granted, so continue as normal.
            googleSignInRequested = true;
            // The flag must be set before connect, because onConnectionFailed ignores failures
            // unless a sign-in was requested.
            googleApiClient.connect();
        }
    }

    /**
     * Handles connection failure with the G+ api.
     *
     * @param connectionResult Result of connecting to the api (error) to be resolved or not.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d("onConnectionFailed:" + connectionResult);

        // If other google intents are already present, they will handle resolution for us.
        // Also, never acknowledge further resolutions if the resolution was not requested.
        if (!isResolvingError && googleSignInRequested) {
            if (connectionResult.hasResolution() && getActivity() != null && !getActivity().isFinishing()) {
                try {
                    // Opens the resolution screen that can (for example) cause the user to have to
                    // log in or install/enable google plus services in order to login to Google+
                    connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);

                    // Set only after the resolution started, so failures that arrive while the
                    // dialog is open are ignored until onResult clears it again.
                    isResolvingError = true;
                } catch (IntentSender.SendIntentException e) {
                    Logger.e("Could not resolve ConnectionResult.");
                    // When the resolution intent could not be sent, no dialog is open and the flag
                    // stays clear, so the next failure may try again. No error dialog is shown for
                    // this case.
                    isResolvingError = false;
                }
            } else {
                // Failures with no resolution, or with no live activity to show one, end the flow
                // with the error dialog.
                AnalyticsUtil.logHandledException(new RuntimeException("Couldn't connect to the google signup"));
                showGoogleSignInError();
            }
        }
    }

    /**
     * Static with a weak reference, so the activity holding this handler does not keep a destroyed
     * fragment alive. Each callback does nothing once the fragment has been collected.
     */
    private static class GoogleSignInHandler extends RegistrationActivity.GoogleSignupHandler {
        private WeakReference<RegistrationFragment> fragmentRef;

        public GoogleSignInHandler(@NonNull RegistrationFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(int resultCode) {
            RegistrationFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // If the result was not a success, stop resolving further connection failures
                if (resultCode != Activity.RESULT_OK) {
                    fragment.googleSignInRequested = false;
                }
                fragment.isResolvingError = false;

                // Always reconnects: after OK this ends in onConnected, and after a cancel it ends
                // quietly.
                fragment.googleApiClient.connect();
            }
        }

        @Override
        public void onPermissionGranted() {
            RegistrationFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Re-entering the click handler repeats the permission check, which now passes and
                // connects the client.
                fragment.onGoogleLoginClick(null);
            }
        }
    }

    public void onForgotPasswordClick(View view) {
        // The mode is set before onNextClicked so that it takes the reset branch and focuses the
        // email field.
        mode = FORGOT_PASSWORD;
        binding.facebookLoginButton.setVisibility(View.GONE);
        binding.googleLoginButton.setVisibility(View.GONE);
        binding.nameLayout.setVisibility(View.GONE);
        binding.passwordLayout.setVisibility(View.GONE);
        binding.emailLayout.setVisibility(View.VISIBLE);
        binding.switchLabel.setVisibility(View.GONE);
        binding.nextButton.setText(R.string.btn_reset_password);
        onNextClicked(view);
    }

    private void submitPasswordReset() {
        // Checks the email with the platform pattern, not emailValidator. Only a match is passed
        // on, to the controller's onPhoneEntered, followed by a confirmation dialog.
        if (Patterns.EMAIL_ADDRESS.matcher(binding.emailInput.getText().toString()).matches()) {
            onboardingController.onPhoneEntered(binding.emailInput.getText().toString());
            AlertDialogFragment.Builder builder = AlertDialogFragment.builderWithText(getString(R.string.btn_reset_password), getString(R.string.reset_password_dialog_text));
            builder.setPositiveBtnTextResId(R.string.ok_caps);
            builder.show(getFragmentManager(), AlertDialogFragment.TAG)
                    .setListener(new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onDialogPositiveClick() {
                            // Confirming the dialog returns to the sign-in form and mode.
                            applySignInLayout();
                            mode = SIGN_IN;
                        }

                        @Override
                        public void onDialogNegativeClick() {
                            // no op
                        }

                        @Override
                        public void onDialogNeutralClick() {
                            // no op
                        }
                    });
        } else {
            // An invalid address shows an inline error on the email field and sends nothing.
            binding.emailInput.setError(getString(R.string.invalid_email));
        }
    }
}
