/*
 * Runs REST requests in the background, one intent at a time: each incoming intent names an action
 * and carries its arguments in a "values" bundle, and onHandleIntent maps the action to a private
 * handler that makes one blocking call through the REST API singleton. Each handler returns its
 * result in one of two ways. It either sends a package-scoped broadcast tagged with the caller's
 * UUID, read by the receiver registered for the service's lifetime, or it posts the response
 * object to the default EventBus, sometimes as a sticky event. An ErrorResponse thrown by any call
 * is caught once in the dispatcher and turned into a failed broadcast plus an EventBus post. Every
 * sign-in, sign-up and re-auth path stores the session through saveUserSession.
 */
package com.tornerex.services.rest;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.cache.LotCache;
import com.tornerex.conversion.THConversionListener;
import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.event.lot.SellerLotsEvent;
import com.tornerex.event.user.OnCountryChange;
import com.tornerex.models.Bid;
import com.tornerex.models.BidConfirmation;
import com.tornerex.models.Lot;
import com.tornerex.models.PushModal;
import com.tornerex.models.RelatedProducts;
import com.tornerex.models.SearchPopularTerms;
import com.tornerex.models.SearchResultV2;
import com.tornerex.models.User;
import com.tornerex.models.alert.AlertList;
import com.tornerex.models.alert.GroupedAlertList;
import com.tornerex.models.catalog.Catalog;
import com.tornerex.models.lot.ReportReasons;
import com.tornerex.models.slot.UniversalSlots;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.model.CompletedPaymentSummary;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.payflow.model.PaymentInputDetails;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentMethodsInfo;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.preference.NagPreference;
import com.tornerex.services.ParallelIntentService;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.services.rest.objects.HealthRequestResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.RetrofitUtils;
import com.tornerex.utils.SharedPreferencesUtil;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class RestService extends ParallelIntentService
{
	/**
	 * Registered in onCreate for the same action that broadcastActionResult sets, so it receives
	 * this service's own result broadcasts while the service is alive.
	 */
	private RestServiceReceiver receiver;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Creating the receiver here and unregistering it in onDestroy keeps exactly one
		// registration per service instance.
		receiver = new RestServiceReceiver();
		registerReceiver(receiver, new IntentFilter(RestServiceReceiver.TAG));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Must stay paired with the registration in onCreate, because Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		unregisterReceiver(receiver);
	}

	/**
	 * The synchronized modifier locks on the service instance, so calls to this method on the same
	 * object never overlap.
	 */
	@Override
	protected synchronized void onHandleIntent(Intent intent)
	{
		// A null intent is ignored: nothing is called and nothing is broadcast.
		if (intent != null)
		{
			UUID uuid;
			// The caller's uuid is echoed in every broadcast so it can match the reply to its
			// request; a non-empty value must be a well-formed UUID, since UUID.fromString throws
			// IllegalArgumentException otherwise.
			if (!TextUtils.isEmpty(intent.getStringExtra("uuid")))
				uuid = UUID.fromString(intent.getStringExtra("uuid"));
			else
			{
				// A random id keeps the broadcast format intact, but no caller can match it; the
				// breadcrumb records which action arrived without one.
				uuid = UUID.randomUUID();
				AnalyticsUtil.logBreadcrumb(String.format("Received an empty uuid for %s action assigning a random one", intent.getAction()));
			}
			String action = intent.getAction();
			// Per-action arguments travel in this bundle; the cases that test it for null report a
			// RuntimeException to analytics instead of calling the handler, and then send no
			// broadcast.
			Bundle bundle = intent.getBundleExtra("values");

			try
			{
				// Handlers that broadcast use the same action string as their result's action;
				// get_lot, the search, alert, catalog, payment, mailing-address and push cases,
				// get_related_products and get_report_reasons only post to EventBus and never
				// broadcast; delete_payment_method does neither.
				switch (action)
				{
					case "get_health_check": checkHealth(uuid); break;
					case "post_re_auth": if (bundle != null) reAuthenticate(uuid, bundle.getString("secret")); else AnalyticsUtil.reportException(new RuntimeException("Reauth requires a bundle")); break;
					case "post_sign_in_email": if (bundle != null) signInWithEmail(uuid, bundle.getString("email"), bundle.getString("password"), bundle.getString("auth_vector")); else AnalyticsUtil.reportException(new RuntimeException("Signin should always have a bundle")); break;
					case "post_sign_in_google": if (bundle != null) signInWithGoogle(uuid, bundle.getString("token"), bundle.getString("auth_vector")); else AnalyticsUtil.reportException(new RuntimeException("Signin should always have a bundle")); break;
					case "post_sign_in_facebook": if (bundle != null) signInWithFacebook(uuid, bundle.getString("token"), bundle.getString("auth_vector")); else AnalyticsUtil.reportException(new RuntimeException("Signin should always have a bundle")); break;
					case "post_sign_up_email": if (bundle != null) signUpWithEmail(uuid, bundle.getParcelable("registration_info")); else AnalyticsUtil.reportException(new RuntimeException("Signup should always have a bundle")); break;
					case "get_assets_options_drawer": getAssetsOptionsDrawer(uuid); break;
					case "get_assets_options": getAssetsOptions(uuid); break;
					// The serializable extra is cast without a check, so the caller must put a
					// HashMap of String to String under "alert_source_params", or a
					// ClassCastException follows.
					case "post_lot_alert": if (bundle != null) postLotAlert(uuid, (HashMap<String, String>) bundle.getSerializable("alert_source_params")); else AnalyticsUtil.reportException(new RuntimeException("postLotAlert requires bundle")); break;
					case "post_lot_alert_destroy": if (bundle != null) destroyLotAlert(uuid, bundle.getLong("lot_id")); else AnalyticsUtil.reportException(new RuntimeException("postLotAlertDestroy requires bundle")); break;
					case "get_lot": fetchLot(bundle.getLong("lot_id"), bundle.getString("source")); break;
					// Bundle.getBoolean returns false for a missing key, so a request without
					// "confirmed" is sent as an unconfirmed bid.
					case "post_bid": if (bundle != null) postBid(uuid, bundle.getString("lot_id"), bundle.getString("amount"), Boolean.valueOf(bundle.getBoolean("confirmed")), bundle.getString("country")); else AnalyticsUtil.reportException(new RuntimeException("PostBid requires bundle")); break;
					case "post_buy_now_step_now": if (bundle != null) startBuyNow(uuid, bundle.getLong("lot_id"), bundle.getString("source")); else AnalyticsUtil.reportException(new RuntimeException("BuyNowStepOne requires bundle")); break;
					case "get_catalog_groups": getCatalogGroups(uuid); break;
					case "get_search_results_v2": searchResults((HashMap<String, String>) bundle.getSerializable("search_params")); break;
					case "get_assets": getAssets(uuid); break;
					case "get_related_products": getRelatedProducts(bundle.getLong("lot_id"), bundle.getString("context")); break;
					// Bundle.getInt returns 0 for missing "group" or "per_page" keys, and those
					// zeros are sent to the API as they are.
					case "get_grouped_alerts": getGroupedAlerts(bundle.getInt("group"), bundle.getInt("per_page")); break;
					case "get_alerts": getAlerts(bundle.getInt("group"), bundle.getInt("page"), bundle.getInt("per_page")); break;
					case "get_catalog": getCatalog(bundle.getLong("catalog_id"), bundle.getInt("page")); break;
					case "get_popular_searches": getPopularSearches(); break;
					case "get_search_suggestions": getSearchSuggestions((HashMap<String, String>) bundle.getSerializable("suggestion_params")); break;
					case "get_report_reasons": getReportReasons(uuid); break;
					case "post_report_this_item": postReportItem(uuid, (HashMap<String, String>) bundle.getSerializable("report_params")); break;
					case "get_more_lots_from_seller": getMoreLotsFromSeller(uuid, bundle.getString("seller_id")); break;
					case "get_time_zones": getTimeZones(uuid); break;
					case "post_update_profile": updateProfile(uuid, bundle.getParcelable("registration_info")); break;
					case "get_refresh_buy_now": refreshBuyNow(uuid, bundle.getString("lot_id"), (HashMap<String, String>) bundle.getSerializable("refresh_buy_now_params")); break;
					case "post_reset_password": resetPassword(uuid, bundle.getString("email")); break;
					case "get_payment_methods": getPaymentMethods(); break;
					case "delete_payment_method": deletePaymentMethod(bundle.getParcelable("payment_method")); break;
					case "get_payment_summary": getPaymentSummary(bundle.getParcelable("invoice"), bundle.getParcelable("payment_input_details")); break;
					// The nonce is read with an explicit null default when the key is absent.
					case "post_payment_methods": postPaymentMethods(bundle.getString("nonce", null)); break;
					case "post_execute_payment": executePayment(bundle.getParcelable("payment_input_details")); break;
					case "post_mailing_address": postMailingAddress(bundle.getParcelable("mailing_address")); break;
					case "masked_wallet_mailing_address": getMaskedWalletMailingAddress(bundle.getParcelable("mailing_address")); break;
					case "get_mailing_address": getMailingAddress(); break;
					case "put_mailing_address": putMailingAddress(bundle.getParcelable("mailing_address")); break;
					case "get_invoices": getInvoices(uuid); break;
					// The "slots" flag is passed on as isTutorialSlot.
					case "get_filtered_slots": fetchSlots(uuid, bundle.getBoolean("slots")); break;
					case "get_push_modal": getPushModal(bundle.getLong("push_id"), bundle.getString("push_type")); break;
					// lot_id and product_parent_id are passed, in that order, as the two ids of
					// fetchProductAlert.
					case "post_alert_short": fetchProductAlert(bundle.getLong("lot_id"), bundle.getLong("product_parent_id")); break;
					// An unknown action is only logged as a breadcrumb; no broadcast is sent, so a
					// caller waiting on its uuid gets no reply.
					default: AnalyticsUtil.logBreadcrumb("Unknown action + %s" + action); break;
				}
			}
			catch (ErrorResponse e)
			{
				// Only ErrorResponse is handled here. The exception itself is the Parcelable
				// payload of a failed broadcast for the same action and uuid, and it is also
				// posted to EventBus for subscribers that do not listen for broadcasts.
				broadcastActionResult(action, false, uuid.toString(), e);
				EventBus.getDefault().post(e);
				Logger.error(e);
			}
		}
	}

	/**
	 * The status string is wrapped in HealthRequestResponse because broadcast payloads must be
	 * Parcelable.
	 */
	private void checkHealth(UUID uuid) {
		String status = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getHealthStatus());
		Logger.d(String.format("Health result is - %s",status));
		HealthRequestResponse response = new HealthRequestResponse(status);
		broadcastActionResult("get_health_check", true, uuid.toString(), response);
	}

	/**
	 * Exchanges a stored secret for a fresh User, saves it as the session and broadcasts success
	 * with no payload.
	 */
	private void reAuthenticate(UUID uuid, String secret)
	{
		User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.authenticateWithSecret(secret));

		saveUserSession(user);

		broadcastActionResult("post_re_auth", true, uuid.toString(), null);
	}

	/**
	 * A null user from the API leads to a failed broadcast rather than an exception; unlike
	 * handleSignInResult, this path posts nothing to EventBus and logs no registration.
	 */
	private void signInWithEmail(UUID uuid, String email, String password, String authVector)
	{
		Logger.d("Trying to login user " + email);

		User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.signInWithEmail(email, password));

		if (user != null)
		{
			Logger.d("User logged in");
			saveUserSession(user);

			//Save sign in info
			if (!TextUtils.isEmpty(user.getSecret()) && !TextUtils.isEmpty(user.getName())) {
				// Sign-in info is written only when both name and secret are non-empty.
				FileUtils.saveSignInInfo(user.getName(), user.getSecret());
			}
			// Set after the session is saved, using the signed-in user's id.
			AppsFlyerLib.getInstance().setCustomerUserId(user.getId());
			broadcastActionResult("post_sign_in_email", true, uuid.toString(), null);
		}
		else
			broadcastActionResult("post_sign_in_email", false, uuid.toString(), null);
	}

	/**
	 * Sends the provider token with the device's default time zone ID (for example
	 * "Europe/Berlin") and the ad hash and sub1 values held by THConversionListener.
	 */
	private void signInWithGoogle(UUID uuid, String token, String authVector)
	{
		Logger.d("Trying to sign in with Google");
		AnalyticsUtil.logBreadcrumb("Google Signin request");
		User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.authenticateWithCode(token, TimeZone.getDefault().getID(), THConversionListener.INSTANCE.getAdHash(), THConversionListener.INSTANCE.getAfSub1()));
		handleSignInResult(uuid, user, "post_sign_in_google", authVector, "google");
	}

	private void signInWithFacebook(UUID uuid, String token, String authVector)
	{
		Logger.d("Trying to sign in with Facebook");
		// Same request shape as the Google path, but with an access token; both paths then share
		// handleSignInResult.
		User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.authenticateWithAccessToken(token, TimeZone.getDefault().getID(), THConversionListener.INSTANCE.getAdHash(), THConversionListener.INSTANCE.getAfSub1()));
		handleSignInResult(uuid, user, "post_sign_in_facebook", authVector, "facebook");
	}

	/**
	 * Shared tail of the Google and Facebook sign-ins: success means the API returned a non-null
	 * user, and the user object, null or not, is both posted to EventBus and sent as the broadcast
	 * payload.
	 */
	private void handleSignInResult(UUID uuid, User user, String action, String authVector, String provider)
	{
		if (user != null)
		{
			Logger.d("User logged in");
			saveUserSession(user);

			//Save sign in info
			if (!TextUtils.isEmpty(user.getName()) && !TextUtils.isEmpty(user.getSecret())) {
				FileUtils.saveSignInInfo(user.getName(), user.getSecret());
			}

			AppsFlyerLib.getInstance().setCustomerUserId(user.getId());

			// A registration is logged only for accounts the server marks as new, tagged with the
			// provider name and the caller's auth vector.
			if (user.isNewUser()) {
				AnalyticsUtil.logRegistration(provider, authVector);
			}
		}

		boolean success = user != null;
		// Only the Google action gets success and failure breadcrumbs.
		if (action.equals("post_sign_in_google")) {
			AnalyticsUtil.logBreadcrumb(success ? "Google Signin success" : "Google Signing failed");
		}

		// The EventBus post happens before the broadcast, so subscribers see the user first.
		EventBus.getDefault().post(user);
		broadcastActionResult(action, success, uuid.toString(), user);
	}

	/**
	 * Email sign-up records the AUTH_CHECK update before the session is saved, and always logs a
	 * registration under "email" with the auth vector taken from the registration info.
	 */
	private void signUpWithEmail(UUID uuid, RegistrationInfo info)
	{
		User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.signUp(info));

		if (user != null)
		{
			SharedPreferencesUtil.recordUpdate(SharedPreferencesUtil.UpdateKey.AUTH_CHECK);
			saveUserSession(user);

			//Save sign in info
			if (!TextUtils.isEmpty(user.getSecret()) && !TextUtils.isEmpty(user.getName())) {
				FileUtils.saveSignInInfo(user.getName(), user.getSecret());
			}

			AppsFlyerLib.getInstance().setCustomerUserId(user.getId());
			//Analytics for new account creation
			AnalyticsUtil.logRegistration("email", info.getAuthVector());
			broadcastActionResult("post_sign_up_email", true, uuid.toString(), null);
		}
		else
			broadcastActionResult("post_sign_up_email", false, uuid.toString(), null);
	}

	/**
	 * Fetches the settings sections and copies the raw list into an ArrayList, because
	 * putParcelableArrayList needs one; every element must therefore be Parcelable.
	 */
	private void getAssetsOptionsDrawer(UUID uuid)
	{
		List assets = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getSettingsSections());
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("assets", new ArrayList<>(assets));
		broadcastActionResult("get_assets_options_drawer", true, uuid.toString(), bundle);
	}

	/**
	 * Identical to getAssetsOptionsDrawer except for the action name in the broadcast, so each
	 * caller gets its own reply.
	 */
	private void getAssetsOptions(UUID uuid)
	{
		List assets = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getSettingsSections());
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("assets", new ArrayList<>(assets));
		broadcastActionResult("get_assets_options", true, uuid.toString(), bundle);
	}

	/**
	 * The slots go to EventBus; the broadcast carries no payload and only signals completion to
	 * the caller's uuid.
	 */
	private void fetchSlots(UUID uuid, boolean isTutorialSlot)
	{
		UniversalSlots universalSlots = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getUniversalSlots(isTutorialSlot));

		EventBus.getDefault().post(universalSlots);
		broadcastActionResult("get_filtered_slots", true, uuid.toString(), null);
	}

	/**
	 * Called by every sign-in path, sign-up and re-auth. It needs a non-null user, because
	 * user.getId() is read first; the order is analytics user switch, local save, current-user
	 * preference, and then application login.
	 */
	private void saveUserSession(User user)
	{
		Appboy.getInstance(getApplicationContext()).changeUser(user.getId());
		user.save();
		SharedPreferencesUtil.saveCurrentUser(user);

		TornerexApplication.login(user);

		UAirship.a().o().a(true);
	}

	/**
	 * The lot is added to LotCache before the event is posted, so LotCache already holds it when
	 * any subscriber runs.
	 */
	private void fetchLot(long lotId, String source)
	{
		Lot lot = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getLot(lotId, source));
		LotCache.getInstance().addLot(lot);

		EventBus.getDefault().post(lot);
	}

	private void postLotAlert(UUID uuid, Map<String, String> body)
	{
		RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.createAlert(body));
		// Because this runs after executeCall returns, a failed alert creation does not raise the
		// reminder count.
		NagPreference.INSTANCE.increaseReminderCount(); // Done when the alert is posted.

		broadcastActionResult("post_lot_alert", true, uuid.toString(), null);
	}

	private void fetchProductAlert(long alertId, long productId)
	{
		// Here the reminder count is raised before the network call, so it goes up even when the
		// call throws.
		NagPreference.INSTANCE.increaseReminderCount();
		EventBus.getDefault().post(RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.createAlertForLot(alertId,productId)));
	}

	/**
	 * The Bundle's "lot_id" is passed as alertId, and the API response is discarded; only
	 * completion is broadcast.
	 */
	private void destroyLotAlert(UUID uuid, long alertId)
	{
		RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.deleteAlert(alertId));

		broadcastActionResult("post_lot_alert_destroy", true, uuid.toString(), null);
	}

	/**
	 * On success, the Bid is broadcast and a bid event is logged with false.
	 */
	private void postBid(UUID uuid, String lotId, String amount, boolean confirmed, String country) throws ErrorResponse
	{
		try
		{
			Bid response = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.placeBid(lotId, amount, confirmed, country));
			AnalyticsUtil.logBidEvent(false);

			broadcastActionResult("post_bid", true, uuid.toString(), response);
		}
		catch (Exception e)
		{
			// executeCall throws ErrorResponse undeclared (Kotlin), so it is caught as Exception
			// here; anything else is rethrown unchanged.
			if (!(e instanceof ErrorResponse))
				throw e;
			ErrorResponse error = (ErrorResponse) e;
			// An error that carries a confirmation message becomes a failed broadcast with a
			// BidConfirmation instead of an error, with each ",," turned into a blank line: "Bid
			// is high,,Continue?" becomes "Bid is high\n\nContinue?". Any other ErrorResponse is
			// rethrown to the dispatcher.
			if (!TextUtils.isEmpty(error.getErrorConfirm()))
				broadcastActionResult("post_bid", false, uuid.toString(), new BidConfirmation(error.getErrorConfirm().replace(",,", "\n\n"), lotId, amount));
			else
				throw error;
		}
	}

	private void startBuyNow(@NonNull UUID uuid, long lotId, @NonNull String source)
	{
		Invoice invoice = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.createBuyNowInvoice(lotId, source));
		// The invoice type is set to buy-now before it is broadcast, so receivers get it already
		// tagged.
		invoice.setType(Invoice.TYPE_BUY_NOW);

		broadcastActionResult("post_buy_now_step_now", true, uuid.toString(), invoice);
	}

	private void getCatalogGroups(UUID uuid)
	{
		// Same bundle-of-list pattern as the settings sections, under the "catalog_groups" key.
		List catalogNavigations = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getCatalogNavigation());
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("catalog_groups", new ArrayList<>(catalogNavigations));
		broadcastActionResult("get_catalog_groups", true, uuid.toString(), bundle);
	}

	private void searchResults(HashMap<String, String> parameters)
	{
		// The search runs only if the parameters equal those SearchParameterManager currently
		// holds; otherwise the request is dropped with no event and no broadcast.
		if(SearchParameterManager.getInstance().equalsParameters(parameters)) {
			SearchResultV2 searchResult = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.search(parameters));
			// The result is stored in the manager before it is posted.
			SearchParameterManager.getInstance().setSearchResult(searchResult);
			EventBus.getDefault().post(searchResult);
		}
	}

	private void getAssets(UUID uuid)
	{
		// This call goes straight to the API object rather than through RetrofitUtils.executeCall.
		JsonObject assets = TornerexRestApi.INSTANCE.getExperiments();
		AssetManager.getInstance().update(assets);
		// Also called from updateProfile with a random uuid, so that broadcast cannot be matched
		// to any request.
		broadcastActionResult("get_assets", true, uuid.toString(), null);
	}

	private void getRelatedProducts(long lotId, @NonNull String source)
	{
		RelatedProducts products = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getRelatedProducts(lotId, source));
		// The lot id is stamped on the result so subscribers can tell which lot the products
		// belong to.
		products.setLotId(lotId);
		EventBus.getDefault().post(products);
	}

	private void getPopularSearches()
	{
		SearchPopularTerms terms = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getPopularSearchTerms());

		EventBus.getDefault().post(terms);
	}

	private void getSearchSuggestions(Map<String, String> params)
	{
		List responses = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getSearchSuggestions(params));

		EventBus.getDefault().post(responses);
	}

	private void getReportReasons(UUID uuid)
	{
		// The raw JSON array is wrapped in ReportReasons and delivered only through EventBus.
		JsonArray response = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getReportReasons());
		ReportReasons reasons = new ReportReasons(response);
		EventBus.getDefault().post(reasons);
	}

	private void postReportItem(UUID uuid, Map<String, String> params)
	{
		RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.createReport(params));

		broadcastActionResult("post_report_this_item", true, uuid.toString(), null);
	}

	private void getMoreLotsFromSeller(UUID uuid, String sellerId)
	{
		List<Lot> response = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getStorefrontLots(sellerId));

		// The seller id travels with the lots in SellerLotsEvent, and the broadcast that follows
		// only signals completion.
		EventBus.getDefault().post(new SellerLotsEvent(sellerId, response));

		broadcastActionResult("get_more_lots_from_seller", true, uuid.toString(), null);
	}

	private void getGroupedAlerts(int groupBy, int perPage)
	{
		GroupedAlertList alerts = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getGroupedAlerts(groupBy, perPage));
		// A sticky post keeps the latest GroupedAlertList for subscribers that register later,
		// replacing any earlier sticky of the same type.
		EventBus.getDefault().postSticky(alerts);
	}

	private void getAlerts(int groupBy, int page, int perPage)
	{
		AlertList alerts = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getAlerts(groupBy, page, perPage));
		// Sticky for the same reason as the grouped alerts, holding only the most recent page
		// fetched.
		EventBus.getDefault().postSticky(alerts);
	}

	private void getCatalog(long navigationId, int page)
	{
		Catalog catalog = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getCatalog(navigationId, page));
		// The latest catalog page stays sticky until another Catalog is posted.
		EventBus.getDefault().postSticky(catalog);
	}

	private void getTimeZones(UUID uuid)
	{
		Bundle bundle = new Bundle();
		List timeZones = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getTimeZones());
		// Copied into an ArrayList of Parcelables under "time_zones", like the other list results.
		bundle.putParcelableArrayList("time_zones", new ArrayList<>(timeZones));
		broadcastActionResult("get_time_zones", true, uuid.toString(), bundle);
	}

	private void updateProfile(UUID uuid, RegistrationInfo info)
	{
		User user = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.updateProfile(info));
		User oldUser = LoggedInUtils.getUser();
		// Compares the locally held user's country with the updated one, ignoring case, so "us"
		// and "US" count as no change. There is no check when no user is held. On a change, assets
		// are refetched synchronously and a sticky OnCountryChange is posted before the updated
		// user is broadcast.
		if(oldUser != null && !oldUser.getCountry().equalsIgnoreCase(user.getCountry())) {
			getAssets(UUID.randomUUID());
			EventBus.getDefault().postSticky(new OnCountryChange());
		}
		broadcastActionResult("post_update_profile", true, uuid.toString(), user);
	}

	private void refreshBuyNow(UUID uuid, String lotId, Map<String, String> refreshParams)
	{
		// Fetches the buy-now invoice for the lot with the given refresh parameters and broadcasts
		// it unchanged.
		Invoice invoice = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getBuyNowInvoice(lotId, refreshParams));

		broadcastActionResult("get_refresh_buy_now", true, uuid.toString(), invoice);
	}

	private void resetPassword(UUID uuid, String email)
	{
		// The response is discarded; a broadcast with no payload means the request succeeded.
		RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.requestPasswordReset(email));

		broadcastActionResult("post_reset_password", true, uuid.toString(), null);
	}

	// Payments
	private void getPaymentMethods()
	{
		PaymentMethodsInfo paymentMethods = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getSupportedPaymentMethods());

		// Only EventBus subscribers receive the supported payment methods.
		EventBus.getDefault().post(paymentMethods);
	}

	private void deletePaymentMethod(PaymentMethod paymentMethod)
	{
		// Nothing is posted or broadcast on success; a failure reaches the caller only as the
		// dispatcher's failed broadcast for delete_payment_method.
		RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.deletePaymentMethod(paymentMethod));
	}

	private void getPaymentSummary(@NonNull Invoice invoice, @Nullable PaymentInputDetails paymentInputDetails)
	{
		PaymentSummary paymentSummary;
		// The invoice id is parsed on both branches, so it must be numeric; a lot id that is an
		// empty string becomes null.
		Long invoiceId = Long.parseLong(invoice.getId());
		Long lotId = TextUtils.isEmpty(invoice.getLotId()) ? null : Long.parseLong(invoice.getLotId());

		// Buy-now invoices are summarised by lot id with a null invoice id, and others by invoice
		// id with a null lot id. For example, id "123" on an ordinary invoice sends (123, null,
		// details). The details may be null.
		if (invoice.isBuyNow())
			paymentSummary = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getPaymentSummary(null, lotId, paymentInputDetails));
		else
			paymentSummary = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getPaymentSummary(invoiceId, null, paymentInputDetails));

		EventBus.getDefault().post(paymentSummary);
	}

	private void postPaymentMethods(@NonNull String nonce)
	{
		// The created payment method is posted so subscribers can add it to their list.
		PaymentMethod newPaymentMethod = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.createPaymentMethod(nonce));

		EventBus.getDefault().post(newPaymentMethod);
	}

	private void executePayment(@NonNull PaymentInputDetails paymentInputDetails)
	{
		CompletedPaymentSummary completedPaymentSummary = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.executePayment(paymentInputDetails));

        // The purchase is tracked before the completed summary is posted.
        AnalyticsUtil.trackPurchase(getBaseContext(), completedPaymentSummary.getInvoiceId(), completedPaymentSummary.getTotal(), completedPaymentSummary.getCurrency(), completedPaymentSummary.getLotIds(), completedPaymentSummary.getPaymentMethodType());

		EventBus.getDefault().post(completedPaymentSummary);
	}

	// Mailing addresses
	private void getMailingAddress()
	{
		// The whole address list goes to EventBus.
		List<MailingAddress> mailingAddresses = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getMailingAddresses());

		EventBus.getDefault().post(mailingAddresses);
	}

	private void getMaskedWalletMailingAddress(@NonNull MaskedWalletMailingAddress mailingAddress)
	{
		// Adding the address returns the full saved list, which is searched for the entry equal to
		// the submitted address so the server's copy can be paired with the masked wallet.
		List<MailingAddress> mailingAddresses = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.addMailingAddress(mailingAddress.getMailingAddress()));

		// Get updated/saved address.
		for (int i = 0; i < mailingAddresses.size(); i++)
		{
			if (mailingAddresses.get(i).equals(mailingAddress.getMailingAddress()))
			{
				EventBus.getDefault().post(new MaskedWalletMailingAddress(mailingAddress.getMaskedWallet(), mailingAddresses.get(i)));
				return;
			}
		}

		// Not found, fall back to the last address.
		EventBus.getDefault().post(new MaskedWalletMailingAddress(mailingAddress.getMaskedWallet(), mailingAddresses.get(mailingAddresses.size() - 1)));
	}

	private void postMailingAddress(@NonNull MailingAddress mailingAddress)
	{
		// Posts the full list returned after the add, not the single new address.
		List<MailingAddress> mailingAddresses = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.addMailingAddress(mailingAddress));

		EventBus.getDefault().post(mailingAddresses);
	}

	private void putMailingAddress(@NonNull MailingAddress mailingAddress)
	{
		// Posts the server's updated copy of the address.
		MailingAddress updatedMailingAddress = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.updateMailingAddress(mailingAddress));

		EventBus.getDefault().post(updatedMailingAddress);
	}

	// Invoices

	private void getInvoices(UUID uuid)
	{
		List<Invoice> invoices = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getInvoices());

		// The invoice cache is updated before the broadcast, so receivers find it current.
		InvoiceCache.getInstance().setInvoices(invoices);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("invoices", new ArrayList<>(invoices));
		broadcastActionResult("get_invoices", true, uuid.toString(), bundle);
	}

	// Notifications

	private void getPushModal(long id, String type)
	{
		PushModal pushModal = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.getPush(id, type));

		// Sticky, so a screen that registers after the fetch still gets the modal.
		EventBus.getDefault().postSticky(pushModal);
	}

	///// TOOLS /////
	private void broadcastActionResult(String action, boolean success, String uuid, Parcelable parcelable)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(RestServiceReceiver.TAG);
			// Setting the package limits delivery to this app's own receivers.
			intent.setPackage(getPackageName());
			intent.putExtra("action", action);
			intent.putExtra("uuid", uuid);
			intent.putExtra("success", success);
			intent.putExtra("values", parcelable);

			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			AnalyticsUtil.logAnalyticsError(String.format("An exception was caught when the rest server was notifying that action - %s was complete", action));
			AnalyticsUtil.logException(e);
		}
	}
}
