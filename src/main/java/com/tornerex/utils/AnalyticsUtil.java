/*
 * Static helpers that send app events and diagnostics to Crashlytics and Answers, the Facebook app
 * events logger and AppsFlyer, and mirror breadcrumbs to the local Logger. Crashlytics and Answers
 * calls run only when Config.isInternalBuild is true, while the Facebook and AppsFlyer calls have
 * no such gate. Exception logging turns a stack trace into breadcrumb lines through logStackTrace,
 * which skips this class's own frames. State lives in static fields: the Facebook logger set by
 * initAppEventsLogger, which must run before the methods that use it directly, and the screen
 * diagonal set once by initScreenDiagonal and read by isTablet.
 */
package com.tornerex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.facebook.appevents.AppEventsLogger;
import com.tornerex.Config;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.application.TornerexApplication;
import com.tornerex.exceptions.analytics.LogPayException;
import com.tornerex.models.User;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtil {

    /**
     * Diagonal of the display in inches; it stays 0 until initScreenDiagonal runs, so isTablet
     * reports false before then.
     */
    private static double screenDiagonal;
    /**
     * Set before measuring, so later initScreenDiagonal calls do nothing, even with another
     * Context.
     */
    private static boolean screenInitialized = false;
    /**
     * Source of the per-trace tag that logStackTrace appends to each frame line.
     */
    private static Random random = new Random();
    /**
     * Null until initAppEventsLogger runs; logInstall, logRegistration, logBidEvent and
     * logPurchase call it directly, whereas the private Facebook helpers skip the event while it
     * is null.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * On internal builds only, starts Fabric with Crashlytics and Answers, then hands each device
     * account name that matches the email address pattern to the call below; other builds start
     * nothing.
     */
    public static void initCrashReporting(Context context) {
        if (Config.isInternalBuild(context)) {
            Fabric.with(context, new Crashlytics(), new Answers());

            //Set Email address on Fabric
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    Crashlytics.e().c.b(possibleEmail);
                }
            }
        }
    }

    public static void initAppEventsLogger(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public static void logBreadcrumb(String message) {
        logBreadcrumb(message, false);
    }

    /**
     * Messages over 500 characters are refused unless allowLong is set. Beta and release builds
     * cut the message to its first 500 characters and record a handled exception holding the full
     * text, logged with a single frame line. Other builds throw that exception to the caller. A
     * null message throws at length() when allowLong is false.
     */
    public static void logBreadcrumb(String message, boolean allowLong) {
        if (!allowLong && message.length() > 500) {
            RuntimeException exception = new RuntimeException("bread crumb is too long (" +
                    message.length() + "): " + message);
            if (Config.isBetaOrRelease()) {
                message = message.substring(0, 500);
                logHandledException(exception);
            } else {
                throw exception;
            }
        }
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            Crashlytics.a(message);
        }
        // Every breadcrumb reaches the local log, whatever the build.
        Logger.info("BREADCRUMB :: " + message);
    }

    public static void logException(Exception e) {
        logException(e, 0);
    }

    /**
     * Writes the message as one breadcrumb, then the frames as more. numFrames of 0 or less logs
     * every frame outside this class, and a positive value caps the count: numFrames 3 logs the
     * first three frames that isAnalyticsFrame lets through.
     */
    public static void logException(Exception e, int numFrames) {
        logBreadcrumb("EXCEPTION: " + e.getMessage());

        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements.length > 0) {
            logStackTrace(stackTraceElements, numFrames);
        }
    }

    /**
     * Defaults to one frame, the innermost one that isn't inside this class.
     */
    public static void logHandledException(Exception e) {
        logHandledException(e, 1);
    }

    /**
     * Unlike logException, the message goes to Logger.error together with the exception object,
     * not as a breadcrumb; only the frames become breadcrumbs.
     */
    public static void logHandledException(Exception e, int numFrames) {
        Logger.error("HANDLED EXCEPTION: " + e.getMessage(), e);
        if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
            logStackTrace(e.getStackTrace(), numFrames);
        }
    }

    /**
     * Frames are logged innermost first, and filtered frames do not use up maxFrames. The tag is a
     * random number from 0 to 65535 printed in hex without padding, so one to four digits. It is
     * the same on every line of one trace, so lines from one exception can be grouped in the
     * breadcrumb log.
     */
    private static void logStackTrace(StackTraceElement[] stackTraceElements, int maxFrames) {
        if (stackTraceElements.length > 0) {
            // Zero or negative means no cap, since counting down from Integer.MAX_VALUE never
            // reaches 0 for a real trace.
            if (maxFrames <= 0) {
                maxFrames = Integer.MAX_VALUE;
            }
            String random16HexDigits = new BigInteger(16, random).toString(16);
            for (int i = 0; i < stackTraceElements.length; i++) {
                if (!isAnalyticsFrame(stackTraceElements[i])) {
                    logBreadcrumb("  " + stackTraceElements[i].toString() +
                            " (" + random16HexDigits + ")");
                    maxFrames--;
                    if (maxFrames == 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so a frame is skipped when its class is AnalyticsUtil, when its
     * method is getThreadStackTrace in any class, or when it is Thread.getStackTrace;
     * getStackTrace in other classes is kept.
     */
    private static boolean isAnalyticsFrame(StackTraceElement frame) {
        return AnalyticsUtil.class.getName().equals(frame.getClassName()) ||
                "getThreadStackTrace".equals(frame.getMethodName()) ||
                "getStackTrace".equals(frame.getMethodName()) && Thread.class.getName().equals(frame.getClassName());
    }

    /**
     * Null is ignored. Internal builds also send the exception to Crashlytics, and every build
     * logs it with all of its frames.
     */
    public static void reportException(Exception e) {
        if (e != null) {
            if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
                Crashlytics.logException(e);
            }
            logHandledException(e, 0);
        }
    }

    /**
     * Runs at most once per stored INSTALL marker and never under automation. The marker is
     * written before anything is sent, so if a later step throws, the install is not retried.
     * Needs initAppEventsLogger to have run first.
     */
    public static void logInstall(Activity activity) {
        if (!Config.isAutomation() && SharedPreferencesUtil.isEventUnrecorded(SharedPreferencesUtil.Event.INSTALL)) {
            SharedPreferencesUtil.markEventRecorded(SharedPreferencesUtil.Event.INSTALL);
            facebookLogger.logEvent("install");
            String advertisingId = GeneralUtils.getAdvertisingId(activity);
            SharedPreferencesUtil.setAdvertisingId(advertisingId);
        }
    }

    /**
     * An empty or null id leaves the stored id untouched and is reported both as an exception and
     * as a breadcrumb.
     */
    public static void storeAppsFlyerId(Context context) {
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        if (!TextUtils.isEmpty(appsFlyerId)) {
            SharedPreferencesUtil.setAppsFlyerId(appsFlyerId);
        } else {
            reportException(new RuntimeException("Appsflyer id is empty"));
            logBreadcrumb("Appsflyer id is empty");
        }
    }

    public static void activateFacebookApp(TornerexApplication context) {
        AppEventsLogger.activateApp(context);
    }

    /**
     * Any method other than "facebook" or "google", including null, is reported as "Email".
     */
    public static void logRegistration(String method, String username) {
        String methodStr;
        if ("facebook".equals(method)) {
            methodStr = "Facebook";
        } else if ("google".equals(method)) {
            methodStr = "GooglePlus";
        } else {
            methodStr = "Email";
        }
        Bundle params = new Bundle();
        params.putString("fb_registration_method", methodStr);
        facebookLogger.logEvent("fb_mobile_complete_registration", params);
    }

    /**
     * The stored bid count is read before it is incremented, so the achievement event fires only
     * when the saved count was 0, the first bid recorded locally. With no logged-in user nothing
     * is counted, but the level event is still sent when isLeading is true. Both events share one
     * empty bundle.
     */
    public static void logBidEvent(boolean isLeading) {
        //Facebook
        Bundle params = new Bundle();
        User user = LoggedInUtils.getUser();
        if (user != null) {
            int bidCount = user.getBidsCount();
            if (bidCount == 0) {
                facebookLogger.logEvent("fb_mobile_achievement_unlocked", params);
            }
            bidCount++;
            user.setBidsCount(bidCount);
            user.save();
        }
        if (isLeading) {
            facebookLogger.logEvent("fb_mobile_level_achieved", params);
        }
    }

    public static void logLotWon() {
        logLotWon(null, null);
    }

    /**
     * Increments and saves the won-lots count of the logged-in user; with no user it does nothing.
     */
    public static void logLotWon(Double value, String currencyCode) {
        User user = LoggedInUtils.getUser();
        if (user != null) {
            long lotsWonCount = user.getLotsWonCount();
            lotsWonCount++;
            user.setLotsWonCount(lotsWonCount);
            user.save();
        }
    }

    /**
     * A paid invoice: one purchase per lot, each with the invoice total as price and order total.
     */
    public static void trackPurchase(@NonNull Context context, long invoiceId, float total,
            String currency, List<Long> lotIds, String paymentMethodType) {
        // Passing total as both price and order total makes orderTotal - priceValue 0 in
        // logPurchase, so the whale check there reduces to total >= 25 on the sign-up day, once
        // per lot. For example, total 30 over two lots fires whale_sighted twice. An empty list
        // sends nothing.
        for (long lotId : lotIds) {
            logPurchase(context, total, invoiceId, currency, lotId, total);
        }
    }

    /**
     * Sends one purchase to Facebook and AppsFlyer, and to Answers on internal builds, then fires
     * one-off events based on the logged-in user. Any exception, such as Currency.getInstance
     * rejecting an unknown or null code, is caught and reported as a LogPayException. Steps before
     * the failing one have already been sent.
     */
    public static void logPurchase(@NonNull Context context, float priceValue, long orderId,
            String currencyCode, long contentId, float orderTotal) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            String contentIdStr = String.valueOf(contentId);
            BigDecimal priceBigDecimal = BigDecimal.valueOf(priceValue);

            Bundle paramsFacebook = new Bundle();
            Map<String, Object> paramsAppsflyer = new HashMap<>();
            // The AppsFlyer payload carries the item twice, as a one-element product array and as
            // flat fields.
            JSONArray marketPlace = new JSONArray();

            //Analytics build to construct appsFlyer purchase event
            JSONObject purchaseItem = new JSONObject();
            purchaseItem.put("af_price", priceValue);
            purchaseItem.put("af_quantity", 1);
            purchaseItem.put("af_content_id", contentId);

            marketPlace.put(purchaseItem);
            paramsAppsflyer.put("product", marketPlace);
            paramsAppsflyer.put("af_quantity", 1);
            paramsAppsflyer.put("af_price", priceValue);
            paramsAppsflyer.put("af_currency", currencyCode);
            paramsAppsflyer.put("af_receipt_id", orderId);
            paramsAppsflyer.put("af_content_id", contentId);
            paramsAppsflyer.put("af_content_type", "product");

            //Facebook
            paramsFacebook.putInt("fb_num_items", 1);
            paramsFacebook.putString("fb_currency", currencyCode);
            paramsFacebook.putLong("fb_content_id", contentId);
            paramsFacebook.putString("fb_content_type", "product");
            facebookLogger.logPurchase(priceBigDecimal, currency, paramsFacebook);

            logAppsFlyerEvent(context, "af_purchase", paramsAppsflyer);

            //Fabric
            if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
                PurchaseEvent purchaseEvent = new PurchaseEvent();
                purchaseEvent.a(contentIdStr);
                purchaseEvent.putCurrency(currency);
                purchaseEvent.putItemPrice(priceBigDecimal);
                purchaseEvent.putSuccess(true);
                Answers.getInstance().logPurchase(purchaseEvent);
            }

            User user = LoggedInUtils.getUser();
            if (user != null) {
                // True when the account was created on the current local day; it gates both the
                // Day 0 event and the whale event.
                boolean isToday = DateUtils.isToday(DateUtil.parseDate(user.getCreatedAt()).getTime());

                //First payment ever recorded for this user
                if (TextUtils.isEmpty(user.getFirstLotPaidAt())) {
                    // Saving the timestamp makes this branch run only once per stored user, and
                    // the Day 0 event inside it also needs the sign-up day to be today.
                    user.setFirstLotPaidAt(DateUtil.formatDate(DateUtil.now()));
                    user.save();

                    //Day 0 first payment
                    if (isToday) {
                        logAppsFlyerEvent(context, "Day 0 first payment",
                                paramsAppsflyer);
                    }

                    //Initiate first Checkout
                    logFacebookEventValue("fb_mobile_initiated_checkout",
                            paramsFacebook, priceValue);
                }

                //whale sighted: order total reaches 25 on the day of sign-up
                if (isToday && (orderTotal - priceValue < 25) && orderTotal >= 25) {
                    // Detects this purchase pushing the total across 25. Price 10 with order total
                    // 30 gives 20 < 25 and 30 >= 25, so it fires; with order total 40 the
                    // difference is 30, so it does not.
                    logAppsFlyerEvent(context, "whale_sighted", paramsAppsflyer);

                    //Facebook
                    logFacebookEvent("fb_mobile_add_to_cart", paramsFacebook);
                }
            }
        } catch (Exception e) {
            // Currency, JSON, logger and user failures all land here, so exceptions from tracking
            // stay inside this method.
            AnalyticsUtil.reportException(LogPayException.from(e));
        }
    }

    @SuppressWarnings("deprecation")
    public static void initScreenDiagonal(Context context) {
        if (!screenInitialized) {
            screenInitialized = true;
            Display display = ((WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = getRealMetrics(display);
            double x = dm.widthPixels / dm.xdpi;
            double y = dm.heightPixels / dm.ydpi;
            screenDiagonal = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }
    }

    public static void setCountry(String countryCode) {
        AnalyticsUtil.setCrashlyticsKey("country", countryCode);
    }

    /**
     * Strictly greater than 6 inches, using the value cached by initScreenDiagonal.
     */
    public static boolean isTablet() {
        return screenDiagonal > 6;
    }

    private static DisplayMetrics getRealMetrics(Display display) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm;
    }

    /**
     * Only internal builds make the call below with the user's id; user must not be null.
     */
    public static void setCrashlyticsUser(User user) {
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            Crashlytics.b(user.getId());
        }
    }

    /**
     * Writes two fixed keys through setCrashlyticsKey, so they take effect only on internal
     * builds.
     */
    public static void setBuildInfo() {
        AnalyticsUtil.setCrashlyticsKey("flavor", "ruby");
        AnalyticsUtil.setCrashlyticsKey("build_type", "release");
    }

    /**
     * setCountry and setBuildInfo both route through here, so they do nothing outside internal
     * builds.
     */
    public static void setCrashlyticsKey(String key, String value) {
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            Crashlytics.setString(key, value);
        }
    }

    public static class AlertEventSource {

        /**
         * Empty or null becomes null. Any source containing "-related" anywhere, for example
         * "home-related", collapses to "related-lots". Everything else is returned unchanged.
         */
        public static String normalizeSource(@NonNull String source) {
            String normalizedSource;
            if (TextUtils.isEmpty(source)) {
                normalizedSource = null;
            } else if (source.contains("-related")) {
                normalizedSource = "related-lots";
            } else {
                normalizedSource = source;
            }
            return normalizedSource;
        }
    }

    /**
     * Gives logAnalyticsError an exception type whose message is the error text.
     */
    private static class AnalyticsException extends Exception {
        public AnalyticsException(String message) {
            super(message);
        }
    }

    /**
     * Frames from AnalyticsUtil itself, including this method, are filtered out. All remaining
     * frames are logged, because logException passes no cap.
     */
    public static void logAnalyticsError(String s) {
        logException(new AnalyticsException(s));
    }

    /**
     * On internal builds only, copies the event's fields into an Answers custom event. Numbers
     * stay numeric, null becomes an empty string and other values use toString. The counter also
     * advances for keys in UserEventBuilder.EXCLUDED_KEYS and the loop stops once it passes 20, so
     * at most the first 21 entries in the map's iteration order are looked at, kept or not.
     */
    public static void logEvent(@NonNull AnalyticsEvent analyticsEvent) {
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            CustomEvent customEvent = new CustomEvent(analyticsEvent.getName());
            int count = 0;
            for (Map.Entry<String, Object> entry : analyticsEvent.getFields().entrySet()) {
                if (count > 20) break;
                String key = entry.getKey();
                if (!UserEventBuilder.EXCLUDED_KEYS.contains(key)) {
                    Object valueObject = entry.getValue();
                    if (valueObject instanceof Number) {
                        customEvent.putCustomAttribute(entry.getKey(), (Number) valueObject);
                    } else {
                        final String value;
                        if (valueObject == null) {
                            value = "";
                        } else {
                            value = valueObject.toString();
                        }
                        customEvent.putCustomAttribute(entry.getKey(), value);
                    }
                }
                count++;
            }
            Answers.getInstance().logCustom(customEvent);
        }
    }

    /**
     * Always writes the event to the debug log; only internal builds send it to Answers.
     * logSetAlert, logAlertSetSucceed, logNamedEvent, logPayflowEnter and the Facebook login
     * wrappers all use this path.
     */
    public static void logCustomEvent(CustomEvent customEvent) {
        Logger.debug(customEvent.toString());
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            Answers.getInstance().logCustom(customEvent);
        }
    }

    /**
     * Internal builds only; the suggestion goes in as a custom attribute alongside the query.
     */
    public static void logSuggestedSearch(String query, String suggestion) {
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            SearchEvent suggestedSearchEvent = new SearchEvent();
            suggestedSearchEvent.putCustomAttribute("suggested_search", suggestion);
            suggestedSearchEvent.putQuery(query);
            Answers.getInstance().logSearch(suggestedSearchEvent);
        }
    }

    /**
     * Same gate as logSuggestedSearch, with the refinement stored under the refine attribute.
     */
    public static void logRefinedSearch(String query, String refinement) {
        if (Config.isInternalBuild(TornerexApplication.getAppContext())) {
            SearchEvent refinementSearchEvent =
                    new SearchEvent().putQuery(query).putCustomAttribute("refine", refinement);
            Answers.getInstance().logSearch(refinementSearchEvent);
        }
    }

    public static void logSetAlert(String source) {
        logCustomEvent(new CustomEvent("Set Alert").putCustomAttribute("Alert Source", source));
    }

    public static void logAlertSetSucceed(String source){
        logCustomEvent(new CustomEvent("Alert Set Succeed").putCustomAttribute("Alert Source", source));
    }

    public static void logNamedEvent(String eventName) {
        logCustomEvent(new CustomEvent(eventName));
    }
    public static void logFacebookPermissionDenied() {
        Logger.debug("write facebook permission denied");
        logCustomEvent(new CustomEvent("Facebook Login Permission Denied"));
    }
    public static void logFacebookLoginCancel() {
        Logger.debug("write facebook login cancel");
        logCustomEvent(new CustomEvent("Facebook Login Cancel"));
    }
    public static void logFacebookLoginError(){
        Logger.debug("write facebook login error");
        logCustomEvent(new CustomEvent("Facebook Login Error"));
    }
    public static void logPayflowEnter(String source){
        Logger.debug("Writing PayflowEnterEvent - " + source);
        logCustomEvent(new CustomEvent("Enter Payflow").putCustomAttribute("Enter From", source));
    }

    /**
     * Facebook goes through the null-checked helper, so that event is skipped before
     * initAppEventsLogger; the AppsFlyer event is always sent.
     */
    public static void logContentView(@NonNull Context context, long contentId){
        Bundle paramsFacebook = new Bundle();
        Map<String, Object> paramsAppsflyer = new HashMap<>();

        paramsFacebook.putLong("fb_content_id", contentId);
        paramsFacebook.putString("fb_content_type", "product");

        paramsAppsflyer.put("af_content_id", contentId);
        paramsAppsflyer.put("af_content_type", "product");

        //Facebook logger
        logFacebookEvent("fb_mobile_content_view", paramsFacebook);

        //AppsFlyer Logger
        logAppsFlyerEvent(context, "af_content_view", paramsAppsflyer);
    }

    /**
     * If building the product array fails, the exception is logged and the event is still sent
     * with the flat fields, just without the product entry.
     */
    public static void logAddToCart(@NonNull Context context, long contentId,
            @NonNull String currency, int price) {
        //Construct AF event
        Map<String, Object> paramsAppsflyer = new HashMap<>();
        JSONArray marketPlace;
        try {
            marketPlace = new JSONArray();
            //Product entry of the appsFlyer add to cart event
            JSONObject purchaseItem = new JSONObject();
            purchaseItem.put("af_price", price);
            purchaseItem.put("af_quantity", 1);
            purchaseItem.put("af_content_id", contentId);

            marketPlace.put(purchaseItem);
            paramsAppsflyer.put("product", marketPlace);
        } catch (JSONException e) {
            logHandledException(e);
        }
        paramsAppsflyer.put("af_price", price);
        paramsAppsflyer.put("af_quantity", 1);
        paramsAppsflyer.put("af_currency", currency);
        paramsAppsflyer.put("af_content_id", contentId);
        paramsAppsflyer.put("af_content_type", "product");
        //AppsFlyer Logger
        logAppsFlyerEvent(context, "af_add_to_cart", paramsAppsflyer);

    }

    /**
     * Sends nothing while the Facebook logger is uninitialized or the name is empty; valueToSum
     * becomes the event's numeric value.
     */
    private static void logFacebookEventValue(@NonNull String eventName,
            @NonNull Bundle paramsFacebook, double valueToSum) {
        if (facebookLogger != null) {
            if (!TextUtils.isEmpty(eventName)) {
                facebookLogger.logEvent(eventName, valueToSum, paramsFacebook);
            }
        }
    }

    /**
     * Same guards as logFacebookEventValue, without a value.
     */
    private static void logFacebookEvent(@NonNull String eventName,
            @NonNull Bundle paramsFacebook) {
        if (facebookLogger != null) {
            if (!TextUtils.isEmpty(eventName)) {
                facebookLogger.logEvent(eventName, paramsFacebook);
            }
        }
    }

    /**
     * Only an empty or null name is filtered out; there is no initialization check here as there
     * is for Facebook.
     */
    private static void logAppsFlyerEvent(@NonNull Context context, @NonNull String eventName,
            @NonNull Map<String, Object> paramsAppsflyer) {
        if (!TextUtils.isEmpty(eventName)) {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, paramsAppsflyer);
        }
    }

}
