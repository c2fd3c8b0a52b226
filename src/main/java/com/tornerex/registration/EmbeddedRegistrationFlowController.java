/*
 * Shows a sign-in or sign-up form in a popup over a container view and signs the user in by email,
 * Facebook or Google. A single shared instance keeps weak references to the attached activity and
 * its Google API client, plus the current popup, binding, mode and listener. The host calls
 * attach, then show, and passes on permission results, activity results and back presses. Each
 * sign-in path calls the REST API and then onUserAuthenticated, which stores the user, informs
 * listeners and leads to dismiss. Dismissing runs reset, which clears the per-popup state and
 * disconnects the Google client.
 */
package com.tornerex.registration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.application.TornerexApplication;
import com.tornerex.conversion.THConversionListener;
import com.tornerex.databinding.PopupSignupBinding;
import com.tornerex.event.pubnub.DelayPubNubUnsubscribeAll;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.User;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FacebookUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.THCallback;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to Facebook login results and Google API client connection events for whichever popup is
 * open; the handlers act only while isShowing() is true.
 */
public class EmbeddedRegistrationFlowController implements FacebookCallback<LoginResult>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Modes come in pairs: an even sign-in value and the odd value after it for sign-up (0/1 bid,
     * 2/3 remind, 4/5 buy). nextMode flips within a pair.
     */
    private static final int SIGN_IN_MODE = 0;
    private static final int SIGN_UP_MODE = 1;
    private static final int BID_MODE = 0;
    private static final int REMIND_MODE = 2;
    private static final int BUY_MODE = 4;
    /**
     * Password lengths are checked after trimming, inclusive at both ends, so 4 to 40 characters
     * pass.
     */
    private static final int PASSWORD_MIN_LENGTH = 4;
    private static final int PASSWORD_MAX_LENGTH = 40;
    /**
     * Request codes that come back through onRequestPermissionsResult and onActivityResult to tell
     * the Google flow apart from Facebook.
     */
    private static final int PERMISSIONS_REQUEST = 801;
    private static final int CONNECTION_REQUEST = 800;

    /**
     * Created lazily by getInstance with no locking, so it is meant to be used from the main
     * thread.
     */
    private static EmbeddedRegistrationFlowController sInstance;
    /**
     * Set by show and cleared by reset; it is called from onUserAuthenticated before dismiss,
     * while it is still set.
     */
    private OnFlowDoneListener flowDoneListener;

    /**
     * Weak, so a finished activity can be garbage collected; isShowing treats a cleared reference
     * as not showing.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Built in attach for the current activity and cleared by disconnectApiClient, so attach must
     * run again before Google sign-in works in a later popup.
     */
    private WeakReference<GoogleApiClient> apiClientRef;

    /**
     * popupWindow and binding are non-null only between show and reset, and isShowing needs both.
     */
    private PopupWindow popupWindow;
    private PopupSignupBinding binding;
    private int mode;
    /**
     * Created once in the constructor; Facebook results reach it through onActivityResult's
     * default branch.
     */
    private CallbackManager callbackManager;

    /**
     * Clears a shown email error as soon as the user edits the field, then resizes the popup
     * because the error line changes its height.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // binding can already be null if the watcher fires after reset.
            if (binding != null && !TextUtils.isEmpty(binding.emailInputLayout.getError())) {
                binding.emailInputLayout.setError(null);
                binding.emailInputLayout.setErrorEnabled(false);
            }
            updatePopupSize();
        }
    };

    /**
     * Same as the email watcher, for the password field.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (binding != null && !TextUtils.isEmpty(binding.passwordInputLayout.getError())) {
                binding.passwordInputLayout.setError(null);
                binding.passwordInputLayout.setErrorEnabled(false);
            }
            updatePopupSize();
        }
    };

    /**
     * Starts Google sign-in: asks for GET_ACCOUNTS first if needed, otherwise connects the client,
     * and onConnected goes on from there.
     */
    private View.OnClickListener googleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowing()) {
                // The permission result arrives only through this class's
                // onRequestPermissionsResult, which the activity has to call, and that method then
                // connects the client.
                if (ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activityRef.get(), new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSIONS_REQUEST);
                }
                else {
                    if (apiClientRef != null) {
                        GoogleApiClient apiClient = getApiClient();
                        if (apiClient != null) {
                            apiClient.connect();
                        }
                    }
                }
                // Posted as sticky while the external login screen is open;
                // onRequestPermissionsResult and onActivityResult remove it again.
                EventBus.getDefault().postSticky(new DelayPubNubUnsubscribeAll());
            }
        }
    };

    /**
     * Opens the Facebook login screen; the result comes back through onActivityResult into
     * callbackManager and then to onSuccess, onCancel or onError.
     */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().logInWithReadPermissions(activityRef.get(), FacebookUtil.getReadPermissions());
            EventBus.getDefault().postSticky(new DelayPubNubUnsubscribeAll());
        }
    };

    /**
     * Checks the email, then signs in with the password (even modes) or signs up with the email
     * only (odd modes and anything else).
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // The trimmed email must be non-empty and match the platform email pattern, or an
            // error is shown on the field and nothing is sent.
            String email = binding.emailInput.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                binding.emailInputLayout.setErrorEnabled(true);
                binding.emailInputLayout.setError(context.getString(R.string.validator_required_field_error));
            }
            else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.emailInputLayout.setErrorEnabled(true);
                binding.emailInputLayout.setError(context.getString(R.string.invalid_email));
            }
            else {
                // Modes 3 and 5 are not listed, so they take the sign-up branch through default.
                switch (mode) {
                    case SIGN_IN_MODE:
                    case REMIND_MODE:
                    case BUY_MODE: {
                        String password = binding.passwordInput.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            binding.passwordInputLayout.setErrorEnabled(true);
                            binding.passwordInputLayout.setError(context.getString(R.string.validator_required_field_error));
                        }
                        else if (password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH) {
                            // The form is made invisible rather than gone so it keeps its size
                            // under the spinner; handleError shows it again on failure.
                            binding.progressLayout.setVisibility(View.VISIBLE);
                            binding.formLayout.setVisibility(View.INVISIBLE);
                            TornerexRestApi.INSTANCE.signInWithEmail(email, password).enqueue(new THCallback<User>() {
                                @Override
                                public void onSuccess(Call<User> call, Response<User> response) {
                                    // Authentication and its listener run before dismiss, because
                                    // dismiss triggers reset, which clears flowDoneListener.
                                    onUserAuthenticated(response.body(), "email");
                                    dismiss();
                                }

                                @Override
                                public void onFailure(Call<User> call, Throwable t) {
                                    handleError(t);
                                }
                            });
                        }
                        else {
                            binding.passwordInputLayout.setErrorEnabled(true);
                            binding.passwordInputLayout.setError(context.getString(R.string.password_length_must_be_between_min_and_max, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH));
                        }
                        break;
                    }
                    case SIGN_UP_MODE:
                    default: {
                        binding.progressLayout.setVisibility(View.VISIBLE);
                        binding.formLayout.setVisibility(View.INVISIBLE);
                        // Sign-up sends only the email, the device time zone ID and the two
                        // attribution values; the other fields are null.
                        RegistrationInfo info = new RegistrationInfo(
                                null,
                                email,
                                null,
                                null,
                                TimeZone.getDefault().getID(),
                                null,
                                THConversionListener.INSTANCE.getAdHash(),
                                THConversionListener.INSTANCE.getAfSub1());

                        TornerexRestApi.INSTANCE.signUp(info).enqueue(new THCallback<User>() {
                            @Override
                            public void onSuccess(Call<User> call, Response<User> response) {
                                onUserAuthenticated(response.body(), "email");
                                dismiss();
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                handleError(t);
                            }
                        });
                    }
                }
            }
            // Runs on every path, including validation errors, because an error message changes
            // the form's height.
            updatePopupSize();
        }
    };

    /**
     * Flips between the sign-in and sign-up variant of the mode, updates the three texts and shows
     * the password field only for sign-in.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mode = nextMode(mode);
            Context context = binding.getRoot().getContext();
            binding.orText.setText(getPromptText(context, mode));
            binding.signUpButton.setText(getActionText(context, mode));
            binding.toggleButton.setText(getSubmitText(context, mode));

            switch (mode) {
                case SIGN_IN_MODE:
                case REMIND_MODE:
                case BUY_MODE: {
                    binding.passwordInputLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case SIGN_UP_MODE:
                default: {
                    binding.passwordInputLayout.setVisibility(View.GONE);
                }
            }

            updatePopupSize();
        }
    };

    /**
     * Dismisses first so the popup does not stay over the web view that is opened next.
     */
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            Context context = v.getContext();
            context.startActivity(WebViewActivity.createIntent(context, "https://auctions.example/terms", context.getString(R.string.terms_of_use)));
        }
    };

    /**
     * Lazy singleton; the first call also registers the Facebook callback, once for the life of
     * the process.
     */
    public static EmbeddedRegistrationFlowController getInstance() {
        if (sInstance == null) {
            sInstance = new EmbeddedRegistrationFlowController();
        }
        return sInstance;
    }

    private EmbeddedRegistrationFlowController() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    /**
     * Must be called before show for the Google and Facebook buttons and the error dialogs to
     * work.
     */
    public void attach(@NonNull FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
        GoogleApiClient apiClient = getApiClient();
        // Keeps the existing client when it was built for this same activity, and builds a new one
        // for a new activity or after reset cleared it.
        if (apiClient == null || apiClient.getContext() != activity) {
            apiClientRef = new WeakReference<>(new GoogleApiClient.Builder(activityRef.get())
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(Plus.b)
                    .addScope(new Scope("profile"))
                    .addScope(new Scope("email"))
                    .build());
        }
    }

    /**
     * Continues Google sign-in after the GET_ACCOUNTS prompt; it goes on only when the first
     * result is not a denial.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST: {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (Manifest.permission.GET_ACCOUNTS.equals(permissions[grantResults[i]])) {
                            GoogleApiClient apiClient = getApiClient();
                            if (apiClient != null) {
                                apiClient.connect();
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Removed whatever the result is, so the sticky event from the button click does not
        // outlive the prompt.
        EventBus.getDefault().removeStickyEvent(DelayPubNubUnsubscribeAll.class);
    }

    /**
     * The activity must forward its results here: CONNECTION_REQUEST retries the Google connection
     * after a resolution screen, and every other code goes to the Facebook callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONNECTION_REQUEST: {
                GoogleApiClient apiClient = getApiClient();
                if (apiClient != null) {
                    apiClient.connect();
                }
                break;
            }
            default: {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        EventBus.getDefault().removeStickyEvent(DelayPubNubUnsubscribeAll.class);
    }

    /**
     * Forgets the activity without dismissing; isShowing then returns false, so later callbacks do
     * nothing to the popup.
     */
    public void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Returns true when the back press closed the popup, so the caller should not handle it any
     * further.
     */
    public boolean handleBackPressed() {
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Uses the launch source "other", which takes the default placement below the anchor.
     */
    public void show(@NonNull ViewGroup container, @NonNull View anchor, int mode, @Nullable OnFlowDoneListener listener) {
        show(container, anchor, "other", mode, listener);
    }

    /**
     * Inflates a new form each time and replaces mode and listener; a popup that is still open is
     * not dismissed first.
     */
    public void show(@NonNull ViewGroup container, @NonNull View anchor, String launchSource, int mode, @Nullable OnFlowDoneListener listener) {
        Context context = container.getContext();
        this.mode = mode;
        flowDoneListener = listener;
        // attachToParent is false because the view becomes the popup's content and is not added to
        // the container.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.popup_signup, container, false);

        binding.facebookLoginButton.setOnClickListener(facebookClickListener);
        binding.termsButton.setOnClickListener(termsClickListener);
        binding.orText.setText(getPromptText(context, mode));
        binding.signUpButton.setText(getActionText(context, mode));
        binding.googleButton.setOnClickListener(googleClickListener);
        binding.toggleButton.setOnClickListener(toggleClickListener);
        binding.signUpButton.setOnClickListener(continueClickListener);
        binding.emailInput.addTextChangedListener(emailWatcher);
        binding.passwordInput.addTextChangedListener(passwordWatcher);

        // Measured with unspecified specs to get the form's natural size, which becomes the
        // popup's fixed width and height.
        binding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        Rect containerRect = new Rect();
        container.getGlobalVisibleRect(containerRect);

        int width = binding.getRoot().getMeasuredWidth();

        int height = binding.getRoot().getMeasuredHeight();

        // The popup height plus the anchor's own height, used by the "slot" case to see whether
        // the popup fits above the anchor.
        int anchorHeight = height + anchor.getMeasuredHeight();

        int x = 0;
        int y = 0;
        // Only the "slot" case uses x; the other cases give just a y for showAtLocation with TOP
        // gravity.
        switch (launchSource) {
            case "slot": {
                // Centres the popup on the anchor's left edge; for example an anchor at x 300 and
                // a width of 200 gives x 200.
                x = (int) (anchor.getX() - (width / 2));
                // If the popup would reach above the container top, it falls back to a small fixed
                // offset. For example, bottom 500, height 400 and anchor height 120 give 500 - 520
                // = -20, which is at or above a top of 0.
                if (anchorRect.bottom - anchorHeight <= containerRect.top) {
                    y = context.getResources().getDimensionPixelSize(R.dimen.single_padding);
                }
                else {
                    y = (int) (anchor.getY() - anchorHeight) + context.getResources().getDimensionPixelSize(R.dimen.single_padding);
                }

                break;
            }
            // Shown a fixed padding below the container's top, whatever the anchor is.
            case "staggered": {
                y = containerRect.top + context.getResources().getDimensionPixelSize(R.dimen.double_padding);
                break;
            }
            // Shown above the anchor: its top, minus the popup height, minus padding.
            case "anchored_btns": {
                y = anchorRect.top - height - context.getResources().getDimensionPixelSize(R.dimen.double_padding);
                break;
            }
            // Shown a padding below the anchor's bottom edge.
            default:
                y = anchorRect.bottom + context.getResources().getDimensionPixelSize(R.dimen.double_padding);
        }

        // A tinted view added to the container behind the popup; the dismiss listener removes it
        // again.
        View box = new View(context);
        box.setBackgroundResource(R.color.transparent_white);

        // Focusable, so the fields can take input and a touch outside or back dismisses it.
        popupWindow = new PopupWindow(binding.getRoot(), width, height, true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, com.tornerex.R.drawable.bg_white_round_corners));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Every way of closing the popup ends here, so reset runs once per popup unless dismiss
        // has to call it after an exception.
        popupWindow.setOnDismissListener(() -> {
            GeneralUtils.hideKeyboard(container);
            container.removeView(box);
            reset();
        });

        // "slot" is shown relative to the anchor with the computed offsets; all other sources use
        // the absolute y at the container's top.
        switch (launchSource) {
            case "slot": {
                PopupWindowCompat.showAsDropDown(popupWindow, anchor, x, y, Gravity.CENTER);
                break;
            }
            default: {
                popupWindow.showAtLocation(container, Gravity.TOP, 0, y);
            }
        }

        container.addView(box);
    }

    @Nullable
    private GoogleApiClient getApiClient() {
        return apiClientRef == null ? null : apiClientRef.get();
    }

    /**
     * Removes the watchers from the old fields and clears all per-popup state, including the
     * Google client, so nothing refers to the closed popup.
     */
    private void reset() {
        if (binding != null) {
            binding.passwordInput.removeTextChangedListener(passwordWatcher);
            binding.emailInput.removeTextChangedListener(emailWatcher);
        }
        popupWindow = null;
        disconnectApiClient();
        flowDoneListener = null;
        binding = null;
    }

    /**
     * False once the activity is cleared, collected or finishing, or before show and after reset;
     * every UI update is guarded by this.
     */
    private boolean isShowing() {
        Activity registrationActivity = null;
        if (activityRef != null) {
            registrationActivity = activityRef.get();
        }
        return registrationActivity != null && !registrationActivity.isFinishing()
                && popupWindow != null && binding != null;
    }

    /**
     * Measures the form again and resizes the open popup to it; the popup's position does not
     * change.
     */
    private void updatePopupSize() {
        if (isShowing()) {
            binding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int width = binding.getRoot().getMeasuredWidth();

            int height = binding.getRoot().getMeasuredHeight();

            Rect innerTargetRect = new Rect();
            binding.getRoot().getGlobalVisibleRect(innerTargetRect);

            popupWindow.update(width, height);
        }
    }

    /**
     * If the popup is not showing, reset still runs, so state is cleared even when the activity
     * has already gone.
     */
    public void dismiss() {
        if (isShowing()) {
            try {
                popupWindow.dismiss();
            }
            catch (Exception e) {
                AnalyticsUtil.reportException(e);
                reset();
            }
        }
        else {
            reset();
        }
    }

    /**
     * Shared by all three sign-in paths: it stores the user, starts the logged-in session and
     * informs EventBus subscribers and the listener. Callers call dismiss afterwards.
     */
    private void onUserAuthenticated(User user, String signupSource) {
        user.save();

        SharedPreferencesUtil.saveCurrentUser(user);
        TornerexApplication.login(user);
        UAirship.a().o().a(true);
        AppsFlyerLib.getInstance().setCustomerUserId(user.getId());

        // Credentials are saved only when both name and secret are non-empty.
        if (!TextUtils.isEmpty(user.getName()) && !TextUtils.isEmpty(user.getSecret())) {
            FileUtils.saveCredentials(user.getName(), user.getSecret());
        }

        // A registration event is logged only for accounts the server marks as new, so a sign-in
        // to an existing account is not counted.
        if (user.isNewUser()) {
            AnalyticsUtil.logRegistration(signupSource, "embedded_flow");
        }

        if (signupSource.equals("google")) {
            AnalyticsUtil.logNamedEvent("Google Signin success");
        }

        EventBus.getDefault().post(user);
        if (flowDoneListener != null) {
            flowDoneListener.onFlowDone(user);
        }
    }

    /**
     * Shows the server's message for non-network API errors; in every case it hides the spinner
     * and brings the form back. A null or unexpected throwable only restores the form.
     */
    private void handleError(Throwable t) {
        if (isShowing()) {
            ErrorResponse error = t instanceof ErrorResponse ? (ErrorResponse) t : null;
            if (error != null && !error.isNetworkError()) {
                showError(error.getBody());
                // For an error such as an email that is already taken, it flips to the other
                // variant of the mode and shows the password field, so the user can sign in
                // instead.
                if (error.getError().contains("taken")) {
                    binding.passwordInputLayout.setVisibility(View.VISIBLE);
                    mode = nextMode(mode);
                    Context context = binding.getRoot().getContext();
                    binding.orText.setText(getPromptText(context, mode));
                    binding.signUpButton.setText(getActionText(context, mode));
                    binding.toggleButton.setText(getSubmitText(context, mode));
                }
            }
            binding.progressLayout.setVisibility(View.GONE);
            binding.formLayout.setVisibility(View.VISIBLE);
            updatePopupSize();
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        onFacebookLoginResult(loginResult);
    }

    /**
     * Public so Facebook results can also be passed in directly; it does nothing unless the popup
     * is showing.
     */
    public void onFacebookLoginResult(LoginResult loginResult) {
        if (isShowing()) {
            Set<String> recentlyDeniedPermissions = loginResult.getRecentlyDeniedPermissions();
            // The server is called only when the user granted every permission asked for;
            // otherwise a dialog explains the denial.
            if (recentlyDeniedPermissions.isEmpty()) {
                binding.progressLayout.setVisibility(View.VISIBLE);
                binding.formLayout.setVisibility(View.INVISIBLE);
                TornerexRestApi.INSTANCE.authenticateWithAccessToken(loginResult.getAccessToken().getToken(),
                        TimeZone.getDefault().getID(), THConversionListener.INSTANCE.getAdHash(),
                        THConversionListener.INSTANCE.getAfSub1()).enqueue(new THCallback<User>() {
                    @Override
                    public void onSuccess(Call<User> call, Response<User> response) {
                        onUserAuthenticated(response.body(), "facebook");
                        dismiss();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        handleError(t);
                    }
                });
                updatePopupSize();
            }
            else {
                AnalyticsUtil.logFacebookPermissionDenied();

                AlertDialogFragment.builderWithResIds(R.string.oops, R.string.facebook_permission_denied).setPositiveBtnTextResId(R.string.ok_caps)
                        .show(activityRef.get().getSupportFragmentManager(), AlertDialogFragment.TAG);
            }
        }
    }

    @Override
    public void onCancel() {
        AnalyticsUtil.logFacebookLoginCancel();
    }

    @Override
    public void onError(FacebookException error) {
        AnalyticsUtil.logFacebookLoginError();
        AnalyticsUtil.reportException(error);
    }

    /**
     * Disconnects and drops the client; attach builds a new one the next time.
     */
    private void disconnectApiClient() {
        if (apiClientRef != null) {
            GoogleApiClient apiClient = apiClientRef.get();
            if (apiClient != null) {
                apiClient.disconnect();
            }
            apiClientRef.clear();
            apiClientRef = null;
        }
    }

    /**
     * After connecting, the ID token lookup runs in a background task, because
     * GoogleAuthUtil.getToken blocks.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        GoogleApiClient apiClient = getApiClient();
        if (apiClient != null && Plus.e.a(apiClient) != null) {
            binding.progressLayout.setVisibility(View.VISIBLE);
            binding.formLayout.setVisibility(View.INVISIBLE);
            new GetIdTokenTask().execute();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failure that has a resolution opens its resolution screen with CONNECTION_REQUEST, and
     * onActivityResult then connects again; other failures are reported and shown as a Google
     * error.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution() && isShowing()) {
            try {
                connectionResult.startResolutionForResult(activityRef.get(), CONNECTION_REQUEST);
            }
            catch (IntentSender.SendIntentException ignored) {
                Logger.e("Could not resolve ConnectionResult.");
            }
        }
        else {
            AnalyticsUtil.logHandledException(new RuntimeException("Couldn't connect to the google signup"));
            showGoogleSignInError();
        }
    }

    /**
     * The dialog is shown only while the popup is open, since it needs the attached activity.
     */
    private void showError(String message) {
        if (isShowing()) {
            AlertDialogFragment.builderWithText(activityRef.get().getString(R.string.onboarding_signup_issue_title),
                    message)
                    .setPositiveBtnText(activityRef.get().getString(R.string.ok_caps))
                    .show(activityRef.get().getSupportFragmentManager(), AlertDialogFragment.TAG);
        }
    }

    private void showGoogleSignInError() {
        if (isShowing()) {
            AlertDialogFragment.builderWithText(activityRef.get().getString(R.string.onboarding_signup_issue_title),
                    activityRef.get().getString(R.string.onboarding_signin_google_fail_message))
                    .setPositiveBtnText(activityRef.get().getString(R.string.ok_caps))
                    .show(activityRef.get().getSupportFragmentManager(), AlertDialogFragment.TAG);
        }
    }

    /**
     * An inner task that reads the controller's fields when it runs, so it uses whatever client
     * and activity are current, not the ones from when it started.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetIdTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchIdToken(params);
        }

        @Override
        protected void onPostExecute(String idToken) {
            onTokenReceived(idToken);
        }

        /**
         * Runs off the main thread; it returns null when the permission is missing, the account
         * name is empty or the token request throws.
         */
        protected String fetchIdToken(Void... params) {
            String accountName = null;
            String idToken = null;
            GoogleApiClient apiClient = getApiClient();
            if (ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                if (apiClient != null) {
                    accountName = Plus.f.c(apiClient);
                }
            }

            // An empty account name is reported apart from a null one, so the two cases can be
            // told apart.
            if (!TextUtils.isEmpty(accountName)) {
                try {
                    idToken = GoogleAuthUtil.getToken(TornerexApplication.getAppContext(), accountName, "oauth2:profile email", new Bundle());
                }
                catch (IOException e) {
                    AnalyticsUtil.reportException(e);
                }
                catch (GoogleAuthException e) {
                    AnalyticsUtil.reportException(e);
                }
            }
            else if (accountName == null) {
                AnalyticsUtil.reportException(new RuntimeException("Google Account name is null"));
            }
            else if (accountName.length() == 0) {
                AnalyticsUtil.reportException(new RuntimeException("Google Account name is empty"));
            }
            return idToken;
        }

        /**
         * A null token means the lookup failed or was skipped: the Google error dialog is shown and
         * the form comes back.
         */
        protected void onTokenReceived(String idToken) {
            if (idToken != null) {
                TornerexRestApi.INSTANCE.authenticateWithCode(idToken, TimeZone.getDefault().getID(),
                        THConversionListener.INSTANCE.getAdHash(), THConversionListener.INSTANCE.getAfSub1()).enqueue(new THCallback<User>() {
                    @Override
                    public void onSuccess(Call<User> call, Response<User> response) {
                        onUserAuthenticated(response.body(), "google");
                        dismiss();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        handleError(t);
                    }
                });
            }
            else {
                showGoogleSignInError();
                // Passing null only hides the spinner and shows the form again; the Google error
                // dialog has already been shown.
                handleError(null);
            }
        }
    }

    /**
     * Called once after a successful sign-in, before the popup is dismissed.
     */
    public interface OnFlowDoneListener {
        void onFlowDone(User user);
    }

    // Switches between the sign-in and sign-up variant of the same mode
    private static int nextMode(int mode) {
        switch (mode) {
            case SIGN_IN_MODE:
                return SIGN_UP_MODE;
            case SIGN_UP_MODE:
                return SIGN_IN_MODE;
            case REMIND_MODE:
                return REMIND_MODE + 1;
            case REMIND_MODE + 1:
                return REMIND_MODE;
            case BUY_MODE:
                return BUY_MODE + 1;
            case BUY_MODE + 1:
                return BUY_MODE;
            default:
                // Any other value becomes 0 + 2 = 2, the sign-in variant of the remind mode.
                return BID_MODE + REMIND_MODE;
        }
    }

    /**
     * Text for the main button, one per mode; an unknown mode gives an empty string.
     */
    private static String getActionText(Context context, int mode) {
        switch (mode) {
            case SIGN_IN_MODE:
                return context.getString(R.string.signin_and_bid);
            case SIGN_UP_MODE:
                return context.getString(R.string.signup_and_bid);
            case REMIND_MODE:
                return context.getString(R.string.signin_and_remind);
            case REMIND_MODE + 1:
                return context.getString(R.string.signup_and_remind);
            case BUY_MODE:
                return context.getString(R.string.signin_and_bn);
            case BUY_MODE + 1:
                return context.getString(R.string.signup_and_bn);
            default:
                return "";
        }
    }

    /**
     * The "or ... with" line above the social buttons; even modes say sign in and odd modes say
     * sign up.
     */
    private static String getPromptText(Context context, int mode) {
        switch (mode) {
            case SIGN_IN_MODE:
            case REMIND_MODE:
            case BUY_MODE:
                return context.getString(R.string.or_sign_in_with);
            case SIGN_UP_MODE:
            case REMIND_MODE + 1:
            case BUY_MODE + 1:
                return context.getString(R.string.or_sign_up_with);
            default:
                return "";
        }
    }

    /**
     * The toggle button offers the other variant, so even (sign-in) modes show sign up and odd
     * modes show sign in.
     */
    private static String getSubmitText(Context context, int mode) {
        switch (mode) {
            case SIGN_IN_MODE:
            case REMIND_MODE:
            case BUY_MODE:
                return context.getString(R.string.sign_up);
            case SIGN_UP_MODE:
            case REMIND_MODE + 1:
            case BUY_MODE + 1:
                return context.getString(R.string.sign_in);
            default:
                return "";
        }
    }
}
