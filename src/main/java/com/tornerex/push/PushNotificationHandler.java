/*
 * Turns the extras of a push notification or deep link into an in-app action: a dialog, a new
 * activity, or a lot fetched from the server. The host calls setup with its activity, fragment
 * manager and saved-state flag, then handlePushIntent, and reset when it goes away; these fields
 * are shared with lotCallback, which finishes the lot path asynchronously. Each handled branch
 * removes the push bundle from the intent so the same intent does not trigger its action twice.
 * The static helpers serve the other side: sendPushBroadcast forwards a background push inside the
 * app, and transformUriToBundle maps a link URI to the extras keys handlePushIntent reads.
 */
package com.tornerex.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tornerex.activities.CatalogActivity;
import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.DynamicPushDialog;
import com.tornerex.fragments.dialog.PaymentDialog;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.fragments.dialog.ReminderDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.receivers.PushNotificationReceiver;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.THCallback;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PushNotificationHandler {

    private static final String packageName = PushNotificationReceiver.class.getPackage().getName();
    /**
     * Built from the package of PushNotificationReceiver, so every sender and receiver using this
     * constant shares one action string.
     */
    public static final String ACTION_BACKGROUND_PUSH_RECEIVED = packageName + ".ON_BACKGROUND_PUSH_RECEIVED";
    private Activity activity;
    private FragmentManager fragmentManager;
    private Bundle bundle;
    private Intent intent;
    /**
     * True when the host has saved its instance state; handlePushIntent and lotCallback do nothing
     * while it is set.
     */
    private boolean stateSaved;

    /**
     * Completes the lot branch of handlePushIntent once getLot returns. It checks intent, bundle
     * and stateSaved again because the response arrives later, after setup or reset may have
     * changed them; with an alert message it shows a reminder dialog for the lot, otherwise it
     * opens LotActivity directly, and either way it hides the loading dialog and removes the push
     * bundle.
     */
    private THCallback<Lot> lotCallback = new THCallback<Lot>() {
        @Override
        public void onSuccess(Call<Lot> call, Response<Lot> response) {
            if (intent != null && bundle != null && !stateSaved) {
                Lot lot = response.body();

                String msg = bundle.getString("com.urbanairship.push.ALERT");
                // Source defaults to "push" when the extras carry none, the same default
                // handlePushIntent passes to getLot.
                String source = bundle.getString("source", "push");

                if (!TextUtils.isEmpty(msg)) {
                    DialogUtils.dismissDialog(fragmentManager, ProgressDialogFragment.TAG);

                    ReminderDialogFragment.newBuilder()
                            .setLot(lot)
                            .setSource(source)
                            .setTitleResId(R.string.reminder_title)
                            .setNegativeBtnTextResId(R.string.close_lot_dialog)
                            .setMessage(msg)
                            .setPositiveBtnTextResId(R.string.view_item)
                            .show(fragmentManager, ReminderDialogFragment.TAG);

                    removePushBundle(intent);
                } else {
                    DialogUtils.dismissDialog(fragmentManager, ProgressDialogFragment.TAG);
                    activity.startActivity(LotActivity.createIntent(activity, lot.getId(), lot.getTitle(), source, 0, false));
                    removePushBundle(intent);
                }
            }
        }

        @Override
        public void onFailure(Call<Lot> call, Throwable throwable) {
            // On failure the loading dialog is dismissed and the bundle removed, so the push is
            // dropped rather than handled again by a later call with the same intent.
            if (intent != null) {
                DialogUtils.dismissDialog(fragmentManager, ProgressDialogFragment.TAG);
                if (intent != null) {
                    removePushBundle(intent);
                }
            }
        }
    };

    /**
     * Must be called before handlePushIntent; activity and fragment manager are used by every
     * branch, and a true stateSaved blocks all handling.
     */
    public void setup(Activity activity, FragmentManager fm, boolean stateSaved) {
        this.activity = activity;
        this.fragmentManager = fm;
        this.stateSaved = stateSaved;
    }

    /**
     * Clears every reference to the host, so a lot response that arrives afterwards finds intent
     * null and does nothing.
     */
    public void reset() {
        this.stateSaved = false;
        this.fragmentManager = null;
        this.bundle = null;
        this.activity = null;
        this.intent = null;
    }

    /**
     * The push extras sit either directly under "push_bundle", as sendPushBroadcast puts them, or
     * under "push_bundle" inside an "extra" bundle; the result is null when neither key exists.
     */
    public static Bundle getPushBundle(Intent intent) {
        Bundle bundle = null;
        if (intent.hasExtra("push_bundle")) {
            bundle = intent.getBundleExtra("push_bundle");
        } else if (intent.hasExtra("extra")) {
            bundle = intent.getBundleExtra("extra").getBundle("push_bundle");
        }
        return bundle;
    }

    /**
     * Checks the same two locations as getPushBundle, so after a handled action getPushBundle on
     * this intent returns null.
     */
    private void removePushBundle(Intent intent) {
        if (intent.hasExtra("push_bundle")) {
            intent.removeExtra("push_bundle");
        } else if (intent.hasExtra("extra")) {
            intent.getBundleExtra("extra").remove("push_bundle");
        }
    }

    /**
     * Reads the extras and runs the first matching action in a fixed order: dynamic push, invoice,
     * catalog, lot, all catalogs, share and earn, url, category, and finally a plain message. The
     * order matters because a push can carry several keys; one with both invoice_id and lot_id
     * goes to the payment dialog, not to the lot.
     */
    public void handlePushIntent(Intent intent) {
        AnalyticsUtil.logBreadcrumb("Handling push notification...");

        this.intent = intent;

        bundle = getPushBundle(this.intent);
        // Check if the extras are from a deep link or push
        if (bundle == null) {
            // Without a push bundle the intent's own extras are read instead, so the same keys
            // work when they were put on the intent directly.
            bundle = this.intent.getExtras();
        }

        if (this.intent != null && bundle != null && !stateSaved) {
            final String url = bundle.getString("url");
            String pushType = bundle.getString("type");
            final String msg = bundle.getString("com.urbanairship.push.ALERT");
            final String messageTitle = bundle.getString("title");
            final String lotId = bundle.getString("lot_id");
            final String invoiceId = bundle.getString("invoice_id");
            final String catalogId = bundle.getString("catalog_id");
            // Only an all-digit catalog_id counts: "5120" gives 5120 and the catalog branch, while
            // "abc", an empty value or "0" give an id that is not positive, and the catalog branch
            // is skipped.
            final long auctionId = !TextUtils.isEmpty(catalogId) && TextUtils.isDigitsOnly(catalogId) ? Long.parseLong(catalogId) : -1;

            final String cancelText = bundle.getString("cancel_text");
            final String trackingNum = bundle.getString("tracking_number");

            final String source = bundle.getString("source", "push");
            final String category = bundle.getString("category");

            String sPushId = bundle.getString("push_id");
            String sPushType = bundle.getString("push_type");
            // A push carrying both push_id and push_type is shown as a DynamicPushDialog and takes
            // priority over every other key.
            if (!TextUtils.isEmpty(sPushId) && !TextUtils.isEmpty(sPushType)) {
                long pushId = Long.valueOf(sPushId);
                DynamicPushDialog.newBuilder().setPushId(pushId).setPushType(sPushType).show(fragmentManager, DynamicPushDialog.TAG);
            } else if (!TextUtils.isEmpty(invoiceId) || "getInvoices".equalsIgnoreCase(pushType)) {
                if (!TextUtils.isEmpty(msg)) {
                    PaymentDialog.Builder builder = PaymentDialog.newBuilder();
                    builder.setTitleResId(R.string.congrats).setMessage(msg);
                    builder.setSource("push");

                    if (!TextUtils.isEmpty(invoiceId)) {
                        builder.setInvoiceId(invoiceId);
                    }

                    if (!TextUtils.isEmpty(lotId)) {
                        builder.setLotId(lotId);
                    }

                    builder.setPositiveBtnTextResId(R.string.pay)
                            .setNegativeBtnText(cancelText)
                            .show(fragmentManager, PaymentDialog.TAG);
                } else {
                    PaymentsUtil.startPaymentFlowForUnpaid(activity, "Push");
                }
                removePushBundle(this.intent);
            } else if (auctionId > 0) {
                // The catalog intent is built up front so the dialog's positive button and the
                // no-message path open the same screen; an empty title is passed as null.
                final Intent catalogIntent = CatalogActivity.createIntent(activity,
                        catalogId, TextUtils.isEmpty(messageTitle) ? null : messageTitle,
                        null, null, null);

                // With a message the user confirms in a dialog before the catalog opens; the
                // negative and neutral buttons only close it.
                if (!TextUtils.isEmpty(msg)) {
                    AlertDialogFragment.Builder adb = AlertDialogFragment.builderWithText(messageTitle, msg);
                    adb.setPositiveBtnTextResId(R.string.go_to_catalog).setNegativeBtnTextResId(R.string.close_lot_dialog);
                    AlertDialogFragment dialogFragment = adb.show(fragmentManager, AlertDialogFragment.TAG);
                    dialogFragment.setListener(new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onDialogPositiveClick() {
                            activity.startActivity(catalogIntent);
                        }

                        @Override
                        public void onDialogNegativeClick() {
                            // Unused
                        }

                        @Override
                        public void onDialogNeutralClick() {
                            // Unused
                        }
                    });
                } else {
                    activity.startActivity(catalogIntent);
                }

                removePushBundle(this.intent);
            } else if (!TextUtils.isEmpty(lotId)) {
                // A lot push with a tracking number only shows its message in a notice dialog and
                // never loads the lot.
                if (!TextUtils.isEmpty(trackingNum)) {
                    AlertDialogFragment.builder()
                            .setTitleResId(R.string.notice)
                            .setMessage(msg)
                            .setNeutralBtnTextResId(android.R.string.ok)
                            .show(fragmentManager, AlertDialogFragment.TAG);

                    removePushBundle(this.intent);
                } else {
                    // Lot ids may carry trailing query text: "12345&src=x" is cut at the first '&'
                    // and parsed as 12345. If the remainder still is not a number, the bundle is
                    // removed and handling stops with no dialog shown.
                    long id = 0;
                    if (TextUtils.isDigitsOnly(lotId)) {
                        id = Long.parseLong(lotId);
                    } else {
                        int amp = lotId.indexOf('&');
                        String sId = amp >= 0 ? lotId.substring(0, amp) : lotId;
                        try {
                            id = Long.parseLong(sId);
                        } catch (NumberFormatException e) {
                            removePushBundle(this.intent);
                            return;
                        }
                    }

                    // A loading dialog covers the network request; lotCallback dismisses it by its
                    // tag and removes the push bundle, which is why this branch does not remove it
                    // here.
                    ProgressDialogFragment.newBuilder()
                            .setMessageResId(R.string.loading)
                            .show(fragmentManager, ProgressDialogFragment.TAG);
                    TornerexRestApi.INSTANCE.getLot(id, source)
                            .enqueue(lotCallback);
                }
            } else if (bundle.getBoolean("catalogs", false)) {
                final Intent navigationIntent = NavigationActivity.getCatalogIntent(activity, null, null);
                activity.startActivity(navigationIntent);
                removePushBundle(this.intent);
            } else if (bundle.getBoolean("share_and_earn", false)) {
                activity.startActivity(InviteFriendsVariableActivity.createIntentWithSource(activity, "push"));
                removePushBundle(this.intent);
            } else if (!TextUtils.isEmpty(url)) {
                // Signed-in users go to the url in a web view, after a confirmation dialog when a
                // message is present. Signed-out users get only a notice when the title is "inbox"
                // or "leave feedback" in any case, and the web view for any other title.
                if(LoggedInUtils.isLoggedIn()) {
                    final Intent webIntent = WebViewActivity.createIntent(activity, url, messageTitle);
                    if (!TextUtils.isEmpty(msg)) {
                        AlertDialogFragment adf = AlertDialogFragment.builder()
                                .setPositiveBtnTextResId(R.string.continue_txt)
                                .setTitleResId(R.string.notice)
                                .setMessage(msg).show(fragmentManager, AlertDialogFragment.TAG);

                        adf.setListener(new AlertDialogFragment.AlertDialogListener() {
                            @Override
                            public void onDialogPositiveClick() {
                                activity.startActivity(webIntent);
                            }

                            @Override
                            public void onDialogNegativeClick() {
                                // Unused
                            }

                            @Override
                            public void onDialogNeutralClick() {
                                // Unused
                            }
                        });
                    } else {
                        activity.startActivity(webIntent);
                    }
                }else if (!TextUtils.isEmpty(messageTitle) && messageTitle.equalsIgnoreCase("inbox")) {
                    AlertDialogFragment.builderWithResIds(R.string.notice, R.string.new_msg_inbox)
                            .setNeutralBtnTextResId(R.string.continue_txt).show(fragmentManager, AlertDialogFragment.TAG);
                }else if (!TextUtils.isEmpty(messageTitle) && messageTitle.equalsIgnoreCase("leave feedback")) {
                    AlertDialogFragment.builderWithResIds(R.string.notice, R.string.new_feedback)
                            .setNeutralBtnTextResId(R.string.continue_txt).show(fragmentManager, AlertDialogFragment.TAG);
                }else {
                    Intent webIntent = WebViewActivity.createIntent(activity, url, messageTitle);
                    activity.startActivity(webIntent);
                }
                removePushBundle(this.intent);
            } else if (!TextUtils.isEmpty(category)) {
                // The category is handed to NavigationActivity's catalog intent inside a fresh
                // extras bundle under the same "category" key.
                Bundle extras = new Bundle();
                extras.putString("category", category);
                final Intent navigationIntent = NavigationActivity.getCatalogIntent(activity, null, extras);

                if (!TextUtils.isEmpty(msg)) {
                    // The notice string serves as title when the push has none.
                    AlertDialogFragment addf = AlertDialogFragment.builderWithText(
                            TextUtils.isEmpty(messageTitle) ? activity.getString(R.string.notice) : messageTitle, msg)
                            .setPositiveBtnTextResId(R.string.ok_caps)
                            .show(fragmentManager, AlertDialogFragment.TAG);
                    addf.setListener(new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onDialogPositiveClick() {
                            activity.startActivity(navigationIntent);
                        }

                        @Override
                        public void onDialogNegativeClick() {
                            // do nothing
                        }

                        @Override
                        public void onDialogNeutralClick() {
                            // do nothing
                        }
                    });
                } else {
                    activity.startActivity(navigationIntent);
                }

                removePushBundle(this.intent);
            } else if (!TextUtils.isEmpty(msg)) {
                // Last resort: a push that has only a message is shown in a notice dialog; a push
                // matching no branch at all is left untouched, bundle included.
                AlertDialogFragment.builder()
                        .setTitleResId(R.string.notice)
                        .setMessage(msg)
                        .setNeutralBtnTextResId(R.string.continue_txt)
                        .show(fragmentManager, AlertDialogFragment.TAG);

                removePushBundle(this.intent);
            }
        }
    }

    /**
     * Sends the extras through LocalBroadcastManager, so only receivers in this process registered
     * for ACTION_BACKGROUND_PUSH_RECEIVED get them; "push_bundle" is the first key getPushBundle
     * looks for.
     */
    public static void sendPushBroadcast(Context context, Bundle extras) {
        Intent onPushReceived = new Intent(PushNotificationHandler.ACTION_BACKGROUND_PUSH_RECEIVED);
        onPushReceived.putExtra("push_bundle", extras);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(onPushReceived);
    }

    /**
     * Maps a link to a bundle holding "push_bundle" extras with the keys handlePushIntent reads,
     * returning an empty bundle when nothing matches. The first path segment selects the mapping;
     * firstLevel is true only for the outer call, so the breadcrumb is logged once even though the
     * method calls itself for wrapped and rewritten links.
     */
    public static Bundle transformUriToBundle(Uri data, boolean firstLevel) {
        Bundle bundle = new Bundle();
        Bundle extras = new Bundle();
        if (data != null) {
            List<String> segments = data.getPathSegments();
            if (segments != null && !segments.isEmpty()) {
                String path = segments.get(0);
                // An email path wraps the real link in its "p" query parameter, which is parsed
                // and mapped on its own; without that parameter the result stays empty.
                if ("email".equalsIgnoreCase(path)) {
                    if (firstLevel) {
                        AnalyticsUtil.logBreadcrumb("[PushNotificationHandler#transformUriToBundle] " + data.toString());
                    }
                    String p = data.getQueryParameter("p");
                    if (p != null) {
                        Uri uri = Uri.parse(p);
                        bundle = transformUriToBundle(uri, false);
                    }
                } else {
                    // Map the known paths to push extras
                    if ("lots".equalsIgnoreCase(path)) {
                        String id = null;
                        if (segments.size() > 1) {
                            id = segments.get(1);
                        }
                        // A slug after the id is dropped: "lots/12345-gold-ring" stores lot_id
                        // "12345".
                        if (!TextUtils.isEmpty(id) && id.contains("-")) {
                            id = id.substring(0, id.indexOf("-"));
                        }
                        if (!TextUtils.isEmpty(id)) {
                            extras.putString("lot_id", id);
                        }
                    } else if ("catalogs".equalsIgnoreCase(path)) {
                        String catId = null;
                        if (segments.size() > 1) {
                            catId = segments.get(1);
                        }
                        // A "group" query parameter wins over the catalog id and becomes a
                        // category; with neither, the catalogs flag opens the catalog list.
                        // Example: "catalogs/77?group=rings" stores only category "rings".
                        String categoryId = data.getQueryParameter("group");
                        if (!TextUtils.isEmpty(categoryId)) {
                            extras.putString("category", categoryId);
                        } else if (TextUtils.isEmpty(catId)) {
                            extras.putBoolean("catalogs", true);
                        } else {
                            extras.putString("catalog_id", catId);
                        }
                    } else if ("share_and_earn".equalsIgnoreCase(path)) {
                        extras.putBoolean("share_and_earn", true);
                    } else if ("inbox".equalsIgnoreCase(path) || "customer".equalsIgnoreCase(path)) {
                        extras.putString("url", data.toString());
                    } else if ("my_orders".equalsIgnoreCase(path)) {
                        extras.putBoolean("my_orders", true);
                    } else {
                        if (data.toString().startsWith("tornerex://")) {
                            Uri uri = Uri.parse(data.toString().replace("tornerex://", "http://auction.example/"));
                            return transformUriToBundle(uri, false);
                        } else if ("sign_up".equalsIgnoreCase(path)) {
                            String iCode = data.getQueryParameter("i");
                            if (!TextUtils.isEmpty(iCode)) {
                                extras.putString("invite_code", iCode);
                            }
                        } else if (data.isHierarchical()) {
                            // Any other hierarchical link is passed through as a url for the web
                            // view.
                            extras.putString("url", data.toString());
                        } else {
                            AnalyticsUtil.logException(new RuntimeException("Unknown Uri: " + data));
                        }
                    }
                    // Every mapped link is tagged with source "email", which handlePushIntent
                    // passes on as the source of a lot request.
                    extras.putString("source", "email");
                    bundle.putBundle("push_bundle", extras);
                }
            } else {
                // With no path segments only a lot_id query parameter is used; the catch keeps a
                // query-parsing failure, such as one on an opaque URI, from escaping.
                try {
                    if (!TextUtils.isEmpty(data.getQueryParameter("lot_id"))) {
                        extras.putString("lot_id", data.getQueryParameter("lot_id"));
                        bundle.putBundle("push_bundle", extras);
                    }
                } catch (Exception e) {
                    AnalyticsUtil.logException(e);
                }
            }
        }
        return bundle;
    }
}
