/*
 * Sends REST requests by starting RestService with an intent whose action names the request,
 * holding a fresh random UUID under "uuid" and an optional parameter Bundle under "values". Each
 * request method returns that UUID so the caller can match the later response. Responses come back
 * through dispatchResponse, called by RestServiceReceiver, and go to every registered
 * ServiceResponseHandler. Handlers must filter by UUID or action themselves. The handler list and
 * paused flag are static, so every manager instance, whatever its Context, shares them;
 * lastAssetsRequestTime belongs to one instance.
 */
package com.tornerex.services.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tornerex.models.User;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.payflow.model.PaymentInputDetails;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RestServiceManager {

    /**
     * CopyOnWriteArrayList lets dispatchResponse iterate over a snapshot while handlers register
     * or unregister, even from inside a callback, without a ConcurrentModificationException.
     */
    private static List<ServiceResponseHandler> handlers = new CopyOnWriteArrayList<>();

    // while paused, requests are not sent to the RestService
    private static boolean paused = false;

    /**
     * Wall-clock millis of this instance's last getAssetsOptionsDrawer call; it starts at 0, so
     * the first refresh on a new instance always sends.
     */
    private long lastAssetsRequestTime;

    private final Context context;

    // *********************************************************************************************
    // ** Constructor

    public RestServiceManager(Context context) {
        this.context = context;
    }

    // *********************************************************************************************
    // ** Functions - to manage handlers

    public void registerHandler(ServiceResponseHandler serviceResponseHandler) {
        // Duplicates are detected with equals, so a handler added twice still gets only one
        // callback per response.
        for (ServiceResponseHandler sResponseHandler : handlers) {
            if (sResponseHandler.equals(serviceResponseHandler)) {
                Logger.d("Rest callback handler is already registerd");
                return;
            }
        }

        handlers.add(serviceResponseHandler);
    }

    public void unregisterHandler(ServiceResponseHandler handler) {
        // Removing a handler that was never registered leaves the list unchanged.
        handlers.remove(handler);
    }

    // *********************************************************************************************
    // ** Requests - talking to the server!

    public UUID requestHealthCheck() {
        // Requests without parameters pass null, so the intent's "values" extra is null.
        return sendRequest("get_health_check", null);
    }

    public UUID signInWithEmail(String email, String password, String authVector) {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("password", password);
        bundle.putString("auth_vector", authVector);
        return sendRequest("post_sign_in_email", bundle);
    }

    public UUID reAuth(String secret) {
        Bundle bundle = new Bundle();
        bundle.putString("secret", secret);
        return sendRequest("post_re_auth", bundle);
    }

    public UUID signInWithFacebook(String token, String authVector) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("auth_vector", authVector);
        return sendRequest("post_sign_in_facebook", bundle);
    }

    public UUID signInWithGoogle(String token, String authVector) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("auth_vector", authVector);
        return sendRequest("post_sign_in_google", bundle);
    }

    public UUID signUpWithEmail(RegistrationInfo registrationInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("registration_info", registrationInfo);
        return sendRequest("post_sign_up_email", bundle);
    }

    public UUID getFilteredSlots(boolean returnAssets) {
        Bundle bundle = new Bundle();
        // The returnAssets flag is stored under the key "slots".
        bundle.putBoolean("slots", returnAssets);
        return sendRequest("get_filtered_slots", bundle);
    }

    public UUID getAssetsOptionsDrawer() {
        // remembered so refreshAssetsOptionsDrawer() can throttle repeated requests
        lastAssetsRequestTime = System.currentTimeMillis();
        return sendRequest("get_assets_options_drawer", null);
    }

    public UUID postLotAlertFromView(long lotId, long productParentId, @NonNull String view, @NonNull String source) {
        // Passes null for catalogId, category and position, so postLotAlert leaves those keys out.
        return postLotAlert(lotId, productParentId, null, null, null, view, source);
    }

    public UUID postAlertShort(long lotId, long productParentId) {
        Bundle bundle = new Bundle();
        bundle.putLong("lot_id", lotId);
        bundle.putLong("product_parent_id", productParentId);
        return sendRequest("post_alert_short", bundle);
    }

    public UUID postLotAlert(long lotId, long productParentId, @Nullable String catalogId, @Nullable String category, @Nullable Integer position, @NonNull String view, @NonNull String source) {
        Bundle bundle = new Bundle();

        // Alert fields use bracketed keys and travel as one Serializable HashMap. Optional fields
        // are added only when non-empty or non-null. Example: catalogId "" and position 3 give the
        // four required keys plus "alert[position]" = "3".
        HashMap<String, String> alertData = new HashMap<>();
        alertData.put("alert[view]", view);
        alertData.put("alert[lot_id]", String.valueOf(lotId));
        alertData.put("alert[product_parent_id]", String.valueOf(productParentId));
        alertData.put("alert[source]", source);

        if (!TextUtils.isEmpty(catalogId)) {
            alertData.put("alert[catalog_id]", catalogId);
        }

        if (!TextUtils.isEmpty(category)) {
            alertData.put("alert[category]", category);
        }

        if (position != null) {
            alertData.put("alert[position]", position.toString());
        }

        bundle.putSerializable("alert_source_params", alertData);

        return sendRequest("post_lot_alert", bundle);
    }

    public UUID postLotAlertDestroy(long lotId) {
        Bundle bundle = new Bundle();
        bundle.putLong("lot_id", lotId);
        return sendRequest("post_lot_alert_destroy", bundle);
    }

    public UUID postBid(String lotId, String bidAmount, Boolean isConfirmBid) {
        Bundle bundle = new Bundle();
        bundle.putString("lot_id", lotId);
        bundle.putString("amount", bidAmount);
        // putBoolean unboxes isConfirmBid, so passing null throws a NullPointerException before
        // any request is sent.
        bundle.putBoolean("confirmed", isConfirmBid);

        User user = LoggedInUtils.getUser();
        // Country is added only when a logged-in user exists and has a non-empty country.
        if (user != null && !TextUtils.isEmpty(user.getCountry())) {
            bundle.putString("country", user.getCountry());
        }

        return sendRequest("post_bid", bundle);
    }

    public UUID postBuyNowStepNow(@NonNull long lotId, @NonNull String buyNowSource) {
        Bundle bundle = new Bundle();
        bundle.putLong("lot_id", lotId);
        bundle.putString("source", buyNowSource);
        return sendRequest("post_buy_now_step_now", bundle);
    }

    public UUID refreshAssetsOptionsDrawer() {

        //
        // go to the server for data, if more than 5 min have passed
        //

        long threshold = lastAssetsRequestTime + (5L * 60 * 1000L);

        // Threshold is 5 * 60 * 1000 = 300000 ms after the last request. Example: last request at
        // 1000000 gives 1300000; a call at 1200000 returns null without sending, and a call at
        // 1300001 sends and resets the time. Callers must therefore accept a null UUID.
        if (System.currentTimeMillis() > threshold) {
            return getAssetsOptionsDrawer();
        } else {
            return null;
        }
    }

    public UUID getLot(long lotId, @Nullable String source) {
        Bundle bundle = new Bundle();
        bundle.putLong("lot_id", lotId);
        // A null source is stored as a null string value under "source".
        bundle.putString("source", source);
        return sendRequest("get_lot", bundle);
    }

    public UUID getCatalogGroups() {
        return sendRequest("get_catalog_groups", null);
    }

    public UUID getSearchResults(HashMap<String, String> searchParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("search_params", searchParams);

        return sendRequest("get_search_results_v2", bundle);
    }

    public UUID getRelatedProducts(long parentId, @NonNull String context) {
        Bundle bundle = new Bundle();
        // The parent id is sent under "lot_id", the same key the single-lot requests use.
        bundle.putLong("lot_id", parentId);

        bundle.putString("context", context);
        return sendRequest("get_related_products", bundle);
    }

    public UUID getGroupedAlerts() {
        Bundle bundle = new Bundle();
        // Grouped alerts always ask for group 1 with 50 per page; getAlerts adds the page number
        // to the same values.
        bundle.putInt("group", 1);
        bundle.putInt("per_page", 50);
        return sendRequest("get_grouped_alerts", bundle);
    }

    public UUID getAlerts(int page) {
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putInt("group", 1);
        bundle.putInt("per_page", 50);
        return sendRequest("get_alerts", bundle);
    }

    public UUID getCatalog(@NonNull long catalogId, int page) {
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putLong("catalog_id", catalogId);
        return sendRequest("get_catalog", bundle);
    }

    public UUID getPopularSearches() {
        return sendRequest("get_popular_searches", null);
    }

    public UUID getSearchSuggestions(HashMap<String, String> searchParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("suggestion_params", searchParams);

        return sendRequest("get_search_suggestions", bundle);
    }

    public UUID getReportReasons() {
        return sendRequest("get_report_reasons", null);
    }

    public UUID postReportThisItem(long lotId, String reason, String comment) {
        HashMap<String, String> reportData = new HashMap<>();
        // Lot id is sent as a decimal string, and the reportable type is fixed to "Lot".
        reportData.put("reportable_id", String.valueOf(lotId));
        reportData.put("reason", reason);
        reportData.put("comment", comment);
        reportData.put("reportable_type", "Lot");
        Bundle bundle = new Bundle();
        bundle.putSerializable("report_params", reportData);
        return sendRequest("post_report_this_item", bundle);
    }

    public UUID getMoreLotsFromSeller(String sellerId) {
        Bundle bundle = new Bundle();
        bundle.putString("seller_id", sellerId);
        return sendRequest("get_more_lots_from_seller", bundle);
    }

    public UUID getTimeZones() {
        return sendRequest("get_time_zones", null);
    }

    public UUID postUpdateProfile(RegistrationInfo registrationInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("registration_info", registrationInfo);
        return sendRequest("post_update_profile", bundle);
    }

    public UUID getPaymentSummary(@NonNull Invoice invoice) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("invoice", invoice);

        return sendRequest("get_payment_summary", bundle);
    }

    public UUID getPaymentSummaryWithDetails(@NonNull Invoice invoice, @Nullable PaymentInputDetails inputDetails) {
        Bundle bundle = new Bundle();
        // Payment input details are included only when given. Both summary methods use the same
        // action, so a handler can tell their responses apart only by UUID.
        if (inputDetails != null) {
            bundle.putParcelable("payment_input_details", inputDetails);
        }

        bundle.putParcelable("invoice", invoice);

        return sendRequest("get_payment_summary", bundle);
    }

    public UUID postPaymentMethods(@NonNull String nonce) {
        Bundle bundle = new Bundle();
        bundle.putString("nonce", nonce);

        return sendRequest("post_payment_methods", bundle);
    }

    public UUID getPaymentMethods() {
        return sendRequest("get_payment_methods", null);
    }

    public UUID deletePaymentMethod(@NonNull PaymentMethod paymentMethod) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment_method", paymentMethod);

        return sendRequest("delete_payment_method", bundle);
    }

    public UUID postMailingAddress(@NonNull MailingAddress mailingAddress, boolean followWithPaymentSummary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mailing_address", mailingAddress);

        return sendRequest("post_mailing_address", bundle);
    }

    public UUID maskedWalletMailingAddress(@NonNull MaskedWalletMailingAddress mailingAddress) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mailing_address", mailingAddress);
        return sendRequest("masked_wallet_mailing_address", bundle);
    }

    public UUID putMailingAddress(@NonNull MailingAddress mailingAddress, boolean followWithPaymentSummary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mailing_address", mailingAddress);

        return sendRequest("put_mailing_address", bundle);
    }

    public UUID postExecutePayment(@NonNull PaymentInputDetails details) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment_input_details", details);

        return sendRequest("post_execute_payment", bundle);
    }

    public UUID postResetPassword(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);

        return sendRequest("post_reset_password", bundle);
    }

    public UUID getInvoices() {
        return sendRequest("get_invoices", null);
    }

    public UUID getMailingAddress() {
        return sendRequest("get_mailing_address", null);
    }

    public UUID getPushModal(long pushId, String pushType) {
        Bundle bundle = new Bundle();
        bundle.putLong("push_id", pushId);
        bundle.putString("push_type", pushType);
        return sendRequest("get_push_modal", bundle);
    }

    // *********************************************************************************************
    // ** (private) Functions

    @SuppressWarnings({"UnnecessaryLocalVariable", "UnusedReturnValue"})
    private UUID sendRequest(String action, Bundle values) {
        // The UUID is returned even when the request is dropped because the manager is paused; no
        // response is dispatched for it then.
        UUID uuid = UUID.randomUUID();
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("uuid", uuid.toString());
        intent.putExtra("values", values);
        startRestService(intent);

        return uuid;
    }

    private final void startRestService(Intent intent) {

        //
        // determine if RestServiceManager is currently "paused"
        //

        if (!paused) {
            // While paused, the intent is discarded rather than queued. Otherwise setClass makes
            // it explicit to RestService, with the action string carrying the request type.
            intent.setClass(context, RestService.class);
            context.startService(intent);
        }
    }

    // *********************************************************************************************
    // ** Response Dispatcher - called from RestServiceReceiver.onReceive()

    void dispatchResponse(String uuid, String action, boolean success, Parcelable parcelable) {
        // Each handler gets onSuccess2 or onError2 depending on success, in registration order. A
        // single catch wraps the whole loop, so a null or malformed uuid, or any handler that
        // throws, ends delivery to the remaining handlers; the exception is then reported.
        try {
            for (ServiceResponseHandler handler : handlers) {
                if (success) {
                    handler.onSuccess2(UUID.fromString(uuid), action, parcelable);
                } else {
                    handler.onError2(UUID.fromString(uuid), action, parcelable);
                }
            }
        } catch (Exception e) {
            AnalyticsUtil.reportException(e);
        }
    }

    // *********************************************************************************************
    // ** Service Response Handlers (Requires UUID and Parcelable)

    public interface ServiceResponseHandler {
        /**
         * A success response.
         *
         * @param uuid The UUID for figuring out what the originating request was.
         * @param action The action that was originally requested.
         * @param parcelable2 The response object resulting from the success.
         */
        void onSuccess2(UUID uuid, String action, Parcelable parcelable2);

        /**
         * An error response.
         *
         * @param uuid The UUID for figuring out what the originating request was.
         * @param action The action that was originally requested.
         * @param parcelable2 The error object resulting from the error.
         */
        void onError2(UUID uuid, String action, Parcelable parcelable2);
    }

}
