/*
 * Hosts the onboarding RegistrationFragment and sends email, Google and Facebook sign-up and
 * sign-in requests through the REST service manager, keeping the returned request ids. onSuccess2
 * and onError2 receive outcomes by tag: success on any of the four sign-in or sign-up tags closes
 * the progress dialog and launches the main screen, and an error shows a dialog whose title
 * depends on which stored id it matches. Permission and activity results are passed on to a
 * GoogleSignupHandler that a fragment registers. launchApp builds the main screen intent from a
 * deep link, app link data or the launch extras, then clears the task.
 */
package com.tornerex.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.assets.AssetManager;
import com.tornerex.controls.OnboardingController;
import com.tornerex.databinding.ActivityRegistrationBinding;
import com.tornerex.fragments.RegistrationFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.KeyboardUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.UUID;

public class RegistrationActivity extends BaseActivity implements OnboardingController
{
	// auth errors handling
	private String pendingEmail;
	/**
	 * Ids of the latest sign-in and sign-up requests; onError2 compares them with the failed
	 * request id to choose the dialog title.
	 */
	private UUID signInRequestId;
	private UUID signUpRequestId;

	/**
	 * Set at creation, or later by the deferred fetch callback, so it may still be null.
	 */
	private AppLinkData appLinkData;

	/**
	 * this abstract class is used as a handler/bridge for 2 different things that can happen
	 * in the onboarding UI flow: if the permission to read accounts is granted in runtime,
	 * or if the google sign in UI/flow returned a result
	 */
	public static abstract class GoogleSignupHandler extends Handler
	{
		public void sendResult(Integer resultCode)
		{
			// Message what 0 carries the result code boxed in obj; sending through the handler
			// means onResult runs later on the handler's looper thread, not inside this call.
			sendMessage(obtainMessage(0, resultCode));
		}

		public void sendPermissionGranted()
		{
			sendMessage(obtainMessage(1));
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Integer resultCode = (Integer) msg.obj;
					onResult(resultCode);
					break;
				case 1:
					onPermissionGranted();
					break;
				default:
					// Unknown message codes go to the base Handler.
					super.handleMessage(msg);
			}
		}

		public abstract void onResult(int resultCode);

		public abstract void onPermissionGranted();
	}

	public static Intent createIntent(@NonNull Context context, @Nullable Bundle pushBundle)
	{
		Intent intent = new Intent(context, RegistrationActivity.class);

		if (pushBundle != null)
		{
			intent.putExtras(pushBundle);
		}

		// NEW_TASK with CLEAR_TASK removes every existing activity in the task, so registration
		// starts as the only screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	private ActivityRegistrationBinding binding;

	private RegistrationFragment registrationFragment;
	private GoogleSignupHandler googleSignupHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.RegistrationActivity");
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_registration);

		// After recreation the fragment manager restores the fragment, so it is found by tag
		// instead of being added a second time.
		if (savedInstanceState == null)
		{
			registrationFragment = new RegistrationFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main_frame,
					registrationFragment, RegistrationFragment.TAG).commitAllowingStateLoss();
		}
		else
		{
			registrationFragment = (RegistrationFragment) getSupportFragmentManager()
					.findFragmentByTag(RegistrationFragment.TAG);
		}

		appLinkData = AppLinkData.createFromActivity(this);

		if (appLinkData == null)
		{
			// The deferred link arrives asynchronously and may not have arrived yet, so
			// appLinkData can still be null when launchApp runs.
			AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> this.appLinkData = appLinkData);
		}
	}

	@Override protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The skip button shows only when the variant flag allows skipping registration.
		binding.skipButton.setVisibility(AssetManager.getInstance().getVariants()
				.isEmbeddedRegistrationFlowSkip() ? View.VISIBLE : View.GONE);
	}

	protected void onSignedIn()
	{
		launchApp();
	}

	public void showSigningInProgress()
	{
		super.showProgressDialog(getString(R.string.signing_in));
	}

	public void dismissSigningInProgress()
	{
		super.dismissProgressDialog();
	}

	@Override
	public void onSuccess2(final UUID requestId, final String tag, Parcelable result)
	{
		super.onSuccess2(requestId, tag, result);
		// Any other tag is ignored here.
		switch (tag)
		{
			case "post_sign_up_email":
			case "post_sign_in_email":
			case "post_sign_in_google":
			case "post_sign_in_facebook":
				dismissSigningInProgress();
				onSignedIn();
				break;
		}
	}

	@Override
	public void onError2(UUID requestId, String tag, Parcelable e)
	{
		super.onError2(requestId, tag, e);
		dismissProgressDialog();
		ErrorResponse errorResponse = (ErrorResponse) e;
		// A dialog with the server message appears only for non-network errors whose id matches a
		// stored request; e.g. a match with signInRequestId picks the sign-in title, and any other
		// match picks the sign-up title.
		if (errorResponse != null && !errorResponse.isNetworkError()
				&& ((signInRequestId != null && signInRequestId.equals(requestId)) ||
				(signUpRequestId != null && signUpRequestId.equals(requestId))))
		{
			int titleStringId = signInRequestId != null && signInRequestId
					.equals(requestId) ?
					R.string.onboarding_signin_issue_title : R.string
					.onboarding_signup_issue_title;
			// pendingEmail is set only by email sign-in, so only that path removes the stored user
			// for that email.
			if (!TextUtils.isEmpty(pendingEmail))
			{
				SharedPreferencesUtil.removeLoggedUser(pendingEmail);
			}

			// The dialog is skipped while the activity is finishing.
			if (!isFinishing())
			{
				AlertDialogFragment.builderWithText(getString(titleStringId),
						((ErrorResponse) e).getBody() + ".").setPositiveBtnTextResId(R.string.ok_caps).show
						(getSupportFragmentManager(), AlertDialogFragment.TAG);
			}
		}
		else
		{
			// Network errors and unmatched ids show a generic dialog only for the Google and
			// Facebook tags; other tags show nothing here.
			switch (tag)
			{
				case "post_sign_in_google":
				case "post_sign_in_facebook":
					int titleId, msgId;
					titleId = signInRequestId != null && signInRequestId
							.equals(requestId) ?
							R.string.onboarding_signin_issue_title :
							R.string.onboarding_signup_issue_title;

					msgId = signInRequestId != null && signInRequestId
							.equals(requestId) ?
							R.string.onboarding_signin_issue_message :
							R.string.onboarding_signup_issue_message;
					AlertDialogFragment.builderWithResIds(titleId,
							msgId).setPositiveBtnTextResId(R.string.ok_caps).show
							(getSupportFragmentManager(), AlertDialogFragment.TAG);
					break;
			}
		}
	}

	//onboarding flow
	@Override public void onRegistrationInfo(RegistrationInfo info)
	{
		showProgressDialog(getString(R.string.signing_up));
		Intent intent = getIntent();
		String inviteExtra = null;
		if (intent.hasExtra("push_bundle"))
		{
			Bundle bundle = intent.getBundleExtra("push_bundle");
			inviteExtra = bundle.getString("invite_code", null);
		}
		// The id is kept so that onError2 can match a failed sign-up to it.
		signUpRequestId = getRestServiceManager().signUpWithEmail(info);
	}

	@Override public void onCredentialsEntered(String email, String password)
	{
		showSigningInProgress();
		pendingEmail = email;
		// The email is kept so that a failed sign-in can remove the stored user for it.
		signInRequestId = getRestServiceManager().signInWithEmail(email, password, "onboarding_flow");
	}

	@Override public void onEmailEntered(String email)
	{
		showSigningInProgress();
		pendingEmail = null;
		signUpRequestId = getRestServiceManager().signInWithFacebook(email, "onboarding_flow");
	}

	@Override
	public void onPhoneEntered(@NonNull String phoneNumber)
	{
		restServiceManager.postResetPassword(phoneNumber);
	}

	@Override public void onGooglePlusConnected(GoogleApiClient googleApiClient, String email)
	{
		pendingEmail = null;
		signUpRequestId = restServiceManager.signInWithGoogle(email, "onboarding_flow");
	}

	public void setGoogleSignupHandler(GoogleSignupHandler googleSignupHandler)
	{
		this.googleSignupHandler = googleSignupHandler;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[],
	                                       @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (googleSignupHandler != null)
		{
			// Results are passed on only when a handler is registered, the result is not empty,
			// the first grant is not denied, and the request code is 1.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED)
			{
				switch (requestCode)
				{
					case 1:
						for (int i = 0; i < grantResults.length; i++)
						{
							if (Manifest.permission.GET_ACCOUNTS.equals(permissions[grantResults[i]]))
							{
								googleSignupHandler.sendPermissionGranted();
								break;
							}
						}
						break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (googleSignupHandler != null)
		{
			switch (requestCode)
			{
				case 0:
					// Only request code 0 is passed on, with its raw result code.
					googleSignupHandler.sendResult(resultCode);
					break;
			}
		}
	}

	private void launchApp()
	{
		AnalyticsUtil.logBreadcrumb("SplashActivity: starting app");
		// Get deep link from intent or App Link data
		Uri deepLinkUri = getIntent().getData();
		Bundle pushBundle;

		// Without a data URI the launch extras are passed on; with one, the app link's target URI
		// is preferred over the raw URI when app link data exists.
		if (deepLinkUri == null)
		{
			// Passing the push bundle from this intent to the next intent
			pushBundle = getIntent().getExtras();
		}
		else
		{
			if (appLinkData != null)
			{
				pushBundle = PushNotificationHandler.transformUriToBundle(appLinkData.getTargetUri(), true);
			}
			else
			{
				pushBundle = PushNotificationHandler.transformUriToBundle(deepLinkUri, true);
			}
		}

		Intent mainIntent = NavigationActivity.getAuctionListIntent(this, deepLinkUri, pushBundle);
		// setFlags replaces any flags already set; NEW_TASK with CLEAR_TASK leaves the main screen
		// as the only activity, so Back does not return here.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		KeyboardUtil.hideKeyboard(binding.getRoot());
		startActivity(mainIntent);
		finish();
	}

	public void onSkipClicked(View view)
	{
		launchApp();
	}

	@Override
	protected void onResume()
	{
		AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.RegistrationActivity");
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.RegistrationActivity");
		super.onStart();
	}
}
