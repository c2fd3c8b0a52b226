/*
 * Base for the app's screens: it connects each activity to the REST reply handler, the event bus,
 * logout and push broadcasts, and an unpaid-invoice bell in the options menu. Each listener
 * registered in onResume is removed again in onPause, so these listeners are active only while the
 * activity is resumed. Invoice state moves from InvoiceCache into unpaidInvoiceCount in two
 * places: at onCreate, and when a "get_invoices" reply reaches onSuccess2. After that,
 * invalidateOptionsMenu makes onPrepareOptionsMenu show or hide the bell. Subclasses change this
 * behaviour by overriding showInvoiceMenu, supportsInvoices, hasUnpaidInvoices and
 * getActionBarTitle.
 */
package com.tornerex.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornerex.Config;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.asynctasks.LogoutTask;
import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.User;
import com.tornerex.network.NetworkUtils;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.receivers.LogoutReceiver;
import com.tornerex.receivers.PauseReceiver;
import com.tornerex.registration.EmbeddedRegistrationFlowController;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ErrorHandlingUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the RestServiceManager handler, replies reach onSuccess2 and onError2, tagged by request
 * name, while the activity is registered with it.
 */
public abstract class BaseActivity extends AppCompatActivity implements
		RestServiceManager.ServiceResponseHandler {
	/**
	 * Created in onCreate, or lazily by getRestServiceManager when that runs first. It receives
	 * replies only between registerHandler in onResume and unregisterHandler in onPause.
	 */
	protected RestServiceManager restServiceManager;
	/**
	 * A snapshot of InvoiceCache's size, not a live value. It is taken in onCreate and after each
	 * "get_invoices" reply, and reset to 0 by clearUnpaidInvoiceCount.
	 */
	private int unpaidInvoiceCount;
	/**
	 * Forwards local background-push broadcasts to pushNotificationHandler. It is registered in
	 * registerPushReceiver and unregistered in onPause.
	 */
	private final BroadcastReceiver pushBroadcastReceiver;
	/**
	 * Set in onCreate; both pushBroadcastReceiver and registerPushReceiver rely on it already
	 * existing.
	 */
	private PushNotificationHandler pushNotificationHandler;
	/**
	 * Always empty, so the default getActionBarTitle leaves the title unchanged.
	 */
	private final String titleText = "";
	/**
	 * Calls logout() when a logout broadcast arrives; registered in onResume and unregistered in
	 * onPause.
	 */
	private final LogoutReceiver logoutReceiver;
	/**
	 * Holds the dialog from the latest showProgressDialog call until dismissProgressDialog clears
	 * it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * A list of classes that are exempt from the orientation policy defined in {@link BaseActivity#onCreate(Bundle)}.
	 * Implementing activities will use the default Android orientation settings
	 */
	private static final List<Class> orientationExemptActivities = new LinkedList<>();
	static {
		// contains() compares exact classes, so a subclass of RegistrationActivity still gets the
		// fixed orientation.
		orientationExemptActivities.add(RegistrationActivity.class);
	}

	/**
	 * The receivers are built here because their fields are final, and both call back into this
	 * instance.
	 */
	public BaseActivity() {
		pushBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pushNotificationHandler.handlePushIntent(intent);
			}
		};

		logoutReceiver = new LogoutReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logout();
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent means registerPushReceiver, which runs from onResume after
		// this, reads the new intent's push extras and not the old ones.
		setIntent(intent);
		AnalyticsUtil.logBreadcrumb(getClass().getSimpleName() + ": onCreate " + GeneralUtils.getDebugInfo(TornerexApplication.getAppContext()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("SLOTS - [Activity#onCreate] " + getClass().getSimpleName());

		// If we don't have the assets yet, we always want to route the user back to this point.
		if(AssetManager.getInstance().getAssets() == null) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}

		pushNotificationHandler = new PushNotificationHandler();

		// Apply the orientation policy
		if (!orientationExemptActivities.contains(getClass())) {
			if (getResources().getBoolean(R.bool.is_tablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		restServiceManager = new RestServiceManager(this);
		// Seeds the bell state from the cache before any "get_invoices" reply arrives.
		unpaidInvoiceCount = InvoiceCache.getInstance().size();
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The toolbar is set up here rather than in onCreate so that a subclass's setContentView
		// has already run and findViewById can find action_toolbar.
		setupToolbar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!Config.isAutomation()) {
			AnalyticsUtil.logBreadcrumb(getClass().getSimpleName() + ": onStart");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the marker that onPause writes, so a stored entry names the activity last paused
		// only while nothing is resumed.
		SharedPreferencesUtil.saveLastPausedActivity(null, 0L);

		AnalyticsUtil.logBreadcrumb(getClass().getSimpleName() + ": onResume");
		AnalyticsUtil.logInstall(this);
		AnalyticsUtil.activateFacebookApp((TornerexApplication) getApplication());

		this.restServiceManager.registerHandler(this);

		// The guard stops a second registration, which EventBus refuses by throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		LogoutReceiver.register(this, logoutReceiver);

		registerPushReceiver();

		// An offline device gets the network error dialog at once, without waiting for a failing
		// request.
		if (!NetworkUtils.isConnected(getApplicationContext())) {
			Logger.d("SLOTS - [" + getClass().getName() + "#onResume] NetworkUtils.isConnected is false; showing network error dialog");
			// Check the connection directly instead of waiting for an error event.
			NetworkErrorDialogFragment.builder().show(getSupportFragmentManager());
		}

		// A positive snapshot redraws the menu so the bell can show. Zero goes through
		// clearUnpaidInvoiceCount, which also redraws the menu so a bell left from earlier is
		// hidden.
		if (unpaidInvoiceCount > 0 ) {
			invalidateOptionsMenu();
		}
		else {
			clearUnpaidInvoiceCount();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		final String simpleName = getClass().getSimpleName();
		AnalyticsUtil.logBreadcrumb(simpleName + ": onPause");

		this.restServiceManager.unregisterHandler(this);

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		LogoutReceiver.unregister(this, logoutReceiver);

		// Announces the pause by broadcast, then clears push handling so pushes are not handled
		// for a paused screen.
		PauseReceiver.send(this);
		pushNotificationHandler.reset();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pushBroadcastReceiver);
		SharedPreferencesUtil.saveLastPausedActivity(simpleName, System.currentTimeMillis());
		// Passing 0 for both animations turns off the transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(!Config.isAutomation()) {
			AnalyticsUtil.logBreadcrumb(getClass().getSimpleName() + ": onStop");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnalyticsUtil.logBreadcrumb(getClass().getSimpleName() + ": onDestroy");
		// Same no-animation override as in onPause.
		overridePendingTransition(0, 0);
	}

	/**
	 * Sets up push handling for the resumed screen and checks the launch intent for push data. If
	 * the intent has "push_bundle" or "extra", and the bundle is null or lacks "push_type" or
	 * "push_id", the intent goes straight to the handler. For example, a bundle with push_type "x"
	 * but an empty push_id is handled here, while one with both fields set is not.
	 */
	private void registerPushReceiver() {
		final IntentFilter backgroundPushFilter = new IntentFilter(PushNotificationHandler.ACTION_BACKGROUND_PUSH_RECEIVED);
		pushNotificationHandler.setup(this, getSupportFragmentManager(), false);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pushBroadcastReceiver, backgroundPushFilter);

		final Intent intent = getIntent();
		if (intent != null && (intent.hasExtra("push_bundle") || intent.hasExtra("extra"))) {
			final Bundle bundle = PushNotificationHandler.getPushBundle(intent);
			if (bundle == null || TextUtils.isEmpty(bundle.getString("push_type")) || TextUtils.isEmpty(bundle.getString("push_id"))) {
				pushNotificationHandler.handlePushIntent(intent);
			}
		}
	}

	private void restartToSplash() {
		Intent intent = new Intent();
		intent.setClass(this, SplashActivity.class);
		// FLAG_ACTIVITY_NEW_TASK starts the splash screen in a new task; finish() then removes
		// this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	protected PushNotificationHandler getPushNotificationHandler() {
		return pushNotificationHandler;
	}

	/**
	 * App branding wins: it shows the logo and blanks the title. Otherwise a non-empty
	 * getActionBarTitle becomes the title. Up navigation is turned on in both cases, but only when
	 * an action bar exists.
	 */
	protected void setupToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (VerticalUtil.shouldShowAppBrandingAsTitle()) {
				actionBar.setIcon(com.tornerex.R.drawable.ic_logo);
				setTitle("");
			} else if (!TextUtils.isEmpty(getActionBarTitle())){
				setTitle(getActionBarTitle());
			}

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Title for the action bar; an empty title leaves the current one unchanged.
	 */
	protected String getActionBarTitle() {
		return titleText;
	}

	/**
	 * Guards against use before onCreate has created the manager.
	 */
	protected RestServiceManager getRestServiceManager() {
		if (restServiceManager == null) {
			restServiceManager = new RestServiceManager(this);
		}
		return restServiceManager;
	}

	/**
	 * The file cache is cleared first. Then LogoutTask runs in the background, and only its
	 * onLogout callback restarts the app at the splash screen.
	 */
	protected void logout() {
		FileUtils.clearCache();

		(new LogoutTask(new LogoutTask.LogoutTaskListener() {
			@Override
			public void onLogout() {
				restartToSplash();
			}
		})).execute((Void) null);
	}

	@Override
	public void onSuccess2(UUID uuid, String tag, Parcelable response) {
		// Only "get_invoices" is handled here; other tags are left to subclasses. Example: with 2
		// cached invoices and supportsInvoices() true, the count becomes 2 and the menu is redrawn
		// to show the bell. If supportsInvoices() is false, the count is reset to 0.
		switch (tag) {
			case "get_invoices":
				refreshInvoiceCount();
				if (supportsInvoices() && getUnpaidInvoiceCount() > 0) {
					invalidateOptionsMenu();
				} else {
					clearUnpaidInvoiceCount();
				}
				break;
		}
	}

	@Override
	public void onError2(UUID uuid, String tag, Parcelable error) {
		// Only ErrorResponse errors are passed on; any other Parcelable error is ignored.
		if (error instanceof ErrorResponse) {
			Logger.d("SLOTS - [" + getClass().getName() + "#onServiceFail] Calling ErrorHandlingUtil.onErrorResponse via failure from RestService");
			ErrorHandlingUtil.onErrorResponse((ErrorResponse) error, this);
		}
	}

	/**
	 * Errors posted on the event bus arrive on the main thread and go through the same
	 * ErrorHandlingUtil path as REST failures in onError2.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onErrorResponse(final ErrorResponse error) {
		Logger.d("SLOTS - [" + getClass().getName() + "#onErrorResponse] Calling ErrorHandlingUtil.onErrorResponse via failure from EventBus");
		ErrorHandlingUtil.onErrorResponse(error, this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(User user) {
		// A null user does nothing. Otherwise invoices are fetched, and the reply arrives in
		// onSuccess2 under "get_invoices".
		if (user != null) {
			getRestServiceManager().getInvoices();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// updateInvoiceMenuItem may show the bell, but the lines below hide it again. The final
		// visibility is set by onPrepareOptionsMenu, which Android runs after this method before
		// the menu is shown.
		if (showInvoiceMenu()) {
			updateInvoiceMenuItem(menu);
		}

		// we need to initialize the UI for the invoice section upon creation
		final MenuItem purchaseCancellationReminder = menu.findItem(R.id.action_cancellable_purchase_count_down);
		if(purchaseCancellationReminder != null) {
			purchaseCancellationReminder.setVisible(false);

			// This looks in the activity's view tree, not the item's action view, so it is null
			// whenever the button is not attached there.
			final ImageButton bellContainer = (ImageButton) findViewById(R.id.purchaseCancellationReminderButton);
			if(bellContainer != null) {
				bellContainer.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Recomputed on every prepare, so any invalidateOptionsMenu call brings the bell up to
		// date with the current count.
		final boolean hasUnpaidInvoices = hasUnpaidInvoices();
		Logger.d("mUnpaidInvoicesCount in onPrepareOptionsMenu is " + this.unpaidInvoiceCount);

		final MenuItem purchaseCancellationReminder = menu.findItem(R.id.action_cancellable_purchase_count_down);
		if(purchaseCancellationReminder != null) {
			purchaseCancellationReminder.setVisible(hasUnpaidInvoices);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		// The payment flow gets the result first. The singleton registration controller is then
		// attached to this activity before it receives the result, so it acts on the current
		// screen.
		PaymentsUtil.onPaymentFlowResult(getSupportFragmentManager(), request, response, data);
		EmbeddedRegistrationFlowController.getInstance().attach(this);
		EmbeddedRegistrationFlowController.getInstance().onActivityResult(request, response, data);
	}

	protected void showProgressDialog(final String message) {
		// Each call makes a new indeterminate dialog and keeps only the newest in progressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// It dismisses only a dialog that is showing while the activity is not finishing.
		// Otherwise the reference is left as it is.
		if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void onPaymentBellClick() {
		// Tracks the tap before starting the payment flow for unpaid invoices.
		TornerexAnalytics.track(UserEventBuilder.create("user_payment_bell_click").build(), this);
		PaymentsUtil.startPaymentFlowForUnpaid(this, "Menu with one invoice");
	}

	/**
	 * Reads the live InvoiceCache, not unpaidInvoiceCount. The menu must contain
	 * action_cancellable_purchase_count_down with an action view, because both are used without a
	 * null check. Example: 3 cached invoices make the bell visible, clickable and badged "3"; 0
	 * cached invoices hide the item and the button.
	 */
	protected void updateInvoiceMenuItem(final Menu menu) {
		if (showInvoiceMenu()) {
			Logger.d("Invoice count is " + InvoiceCache.getInstance().size());

			final MenuItem purchaseCancellationReminder = menu.findItem(R.id.action_cancellable_purchase_count_down);
			final View purchaseCancellationReminderContainer = purchaseCancellationReminder.getActionView();
			final ImageButton bellContainer = (ImageButton) purchaseCancellationReminderContainer.findViewById(R.id.purchaseCancellationReminderButton);

			if (InvoiceCache.getInstance().size() > 0) {
				purchaseCancellationReminder.setVisible(true);
				bellContainer.setVisibility(View.VISIBLE);

				if (purchaseCancellationReminderContainer != null && bellContainer != null) {
					bellContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onPaymentBellClick();
						}
					});
					final TextView mInvoiceCount = (TextView)purchaseCancellationReminderContainer.findViewById(R.id.bubble_unpaid_invoice_count);
					mInvoiceCount.setText(String.valueOf(InvoiceCache.getInstance().size()));
				}
			} else {
				purchaseCancellationReminder.setVisible(false);
				bellContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Logged-out users trigger no request. A logged-in user's invoices arrive later in onSuccess2
	 * under "get_invoices".
	 */
	protected void refreshUserIfLoggedIn() {
		if (LoggedInUtils.isLoggedIn()) {
			getRestServiceManager().getInvoices();
		}
	}

	protected void clearUnpaidInvoiceCount() {
		//Clear slots' unpaid invoice count here
		setUnpaidInvoiceCount(0);
		// Redraws the menu so onPrepareOptionsMenu hides the bell for the zeroed count.
		invalidateOptionsMenu();
	}

	/**
	 * Hook, true by default, that controls whether updateInvoiceMenuItem runs from
	 * onCreateOptionsMenu.
	 */
	protected boolean showInvoiceMenu() {
		return true;
	}

	protected boolean hasUnpaidInvoices() {
		// Reads the snapshot, so a cache change is not seen until refreshInvoiceCount or onCreate
		// runs.
		return supportsInvoices() && getUnpaidInvoiceCount() > 0;
	}

	/**
	 * Hook; returning false keeps the bell hidden and makes a "get_invoices" reply reset the count
	 * to 0.
	 */
	protected boolean supportsInvoices() {
		return true;
	}

	public int getUnpaidInvoiceCount() {
		return this.unpaidInvoiceCount;
	}

	private void refreshInvoiceCount() {
		setUnpaidInvoiceCount(InvoiceCache.getInstance().size());
	}

	private void setUnpaidInvoiceCount(final int itemCount) {
		this.unpaidInvoiceCount = itemCount;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Same order as onActivityResult: attach the controller to this screen, then pass the
		// result on.
		EmbeddedRegistrationFlowController.getInstance().attach(this);
		EmbeddedRegistrationFlowController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// The registration controller gets the first chance to handle back; the default behaviour
		// runs only when it declines.
		if (!EmbeddedRegistrationFlowController.getInstance().handleBackPressed()) {
			super.onBackPressed();
		}
	}
}
