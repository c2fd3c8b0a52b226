/*
 * Keeps one PubNub client subscribed to at most one channel at a time. It turns the slot list in
 * each received message into separate EventBus posts, and drops subscriptions once the app has
 * stayed in the background. onCreate builds the client and registers its listener and the pause
 * receiver. Bound callers change channels through the Binder's subscribe. A pause broadcast
 * schedules a foreground check on the main-thread handler, and that check unsubscribes everything
 * if the app is no longer in front. onDestroy undoes the registrations, unsubscribes, and drops
 * the client.
 */
package com.tornerex.services.pubnub;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNHeartbeatNotificationOptions;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.tornerex.Config;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.event.pubnub.DelayPubNubUnsubscribeAll;
import com.tornerex.exceptions.pubnub.PubNubStatusException;
import com.tornerex.models.slot.Slot;
import com.tornerex.receivers.PauseReceiver;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PubNubService extends Service {

  public static final String TAG = PubNubService.class.getName();

  private static final String sPubNubSubscribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY";

  /**
   * Captured generic type so Gson can deserialize the "slots" array into List<Slot>, which a plain
   * class literal cannot express.
   */
  private static Type slotListType = new TypeToken<List<Slot>>() { }.getType();

  private PubNub pubNub;
  private IBinder binder;

  /**
   * Bound to the main looper, so the delayed foreground check runs on the main thread; onDestroy
   * removes any check still pending here.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  private Runnable checkAppStatusRunnable = new Runnable() {
    @Override public void run() {
      Logger.d("SLOTS - [PubNubService#mCheckAppStatusRunnable] Checking if app is in foreground still: " +
          (DeviceUtil.isAppInForeground() ? "YES" : "NO"));
      if (!DeviceUtil.isAppInForeground()) {
        unsubscribeAll();
      }
    }
  };

  private PauseReceiver pauseReceiver = new PauseReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      DelayPubNubUnsubscribeAll event = EventBus.getDefault().getStickyEvent(DelayPubNubUnsubscribeAll.class);
      // Delay is 5000 ms without a DelayPubNubUnsubscribeAll sticky event and 60000 ms when one is
      // present. Each pause adds another check without removing earlier ones, and each check
      // unsubscribes only if the app is still in the background when it runs.
      handler.postDelayed(checkAppStatusRunnable, event == null ? TimeUnit.SECONDS.toMillis(5) : TimeUnit.MINUTES.toMillis(1));
    }
  };

  private SubscribeCallback pubNubCallback = new SubscribeCallback() {
    @Override public void status(PubNub pubnub, PNStatus status) {
      // Error statuses are always reported as exceptions. Non-error statuses in the five listed
      // categories only leave a breadcrumb and a log line, and any other non-error category is
      // reported as an exception too.
      if (status.isError()) {
        AnalyticsUtil.reportException(PubNubStatusException.fromStatus(status));
        Logger.d("SLOTS - [PubNubService#mPubNubCallback] ERROR! " + status.getCategory() + " | " + status.getOperation());
      }
      else {
        switch (status.getCategory()) {
          case PNTimeoutCategory:
          case PNConnectedCategory:
          case PNReconnectedCategory:
          case PNAcknowledgmentCategory:
          case PNUnexpectedDisconnectCategory:
            AnalyticsUtil.logBreadcrumb("PubNub Status: " + status.getCategory() + " | " + status.getOperation());
            Logger.d("SLOTS - [PubNubService#mPubNubCallback] " + status.getCategory() + " | " + status.getOperation());
            break;
          default:
            AnalyticsUtil.reportException(PubNubStatusException.fromStatus(status));
            Logger.d("SLOTS - [PubNubService#mPubNubCallback] " + status.getCategory() + " | " + status.getOperation());
            break;
        }
      }
    }

    public void message(PubNub pubnub, PNMessageResult message) {
      JsonElement slotMessage = message.getMessage();
      // Only a JSON object is parsed, and each Slot in its "slots" list is posted on its own, in
      // list order. If "slots" is absent, Gson returns null and the loop's null check posts
      // nothing.
      if (slotMessage != null && slotMessage.isJsonObject()) {
        JsonElement slotsJson = slotMessage.getAsJsonObject().get("slots");
        List<Slot> slots = GsonUtil.getGson().fromJson(slotsJson, slotListType);
        for (int i = 0; slots != null && i < slots.size(); i++) {
          Slot slot = slots.get(i);
          EventBus.getDefault().post(slot);
        }
      }
      else {
        // The bracketed flag repeats the check that just failed, so it always logs false in this
        // branch.
        Logger.d("SLOTS - [PubNubService#message] Invalid message: [" + message.getChannel() + "] " + (slotMessage != null && slotMessage.isJsonObject()));
      }

    }

    public void presence(PubNub pubnub,PNPresenceEventResult presence) {
    }
  };

  @Override public void onCreate() {
    super.onCreate();
    binder = new PubNubService.Binder(this);
    PNConfiguration pnConfiguration = new PNConfiguration();
    pnConfiguration.setSubscribeTimeout(10);
    pnConfiguration.setSubscribeKey(sPubNubSubscribeKey);
    // Non-release builds use the host and scheme of hosts.conf (ConfigUtil), as the REST client does.
    if (!Config.isRelease()) {
      pnConfiguration.setOrigin(SharedPreferencesUtil.getHost());
      pnConfiguration.setSecure("https".equals(SharedPreferencesUtil.getConnectionScheme()));
    }
    pnConfiguration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
    pnConfiguration.setHeartbeatNotificationOptions(PNHeartbeatNotificationOptions.ALL);
    // LINEAR reconnection with Integer.MAX_VALUE retries makes reconnect attempts effectively
    // unbounded; releaseClient switches the policy to NONE before dropping the client.
    pnConfiguration.setMaximumReconnectionRetries(Integer.MAX_VALUE);
    String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    // When ANDROID_ID is null or empty, no UUID is set and the client keeps its own default.
    if (!TextUtils.isEmpty(deviceId)) {
      pnConfiguration.setUuid(deviceId);
    }
    pubNub = new PubNub(pnConfiguration);
    pubNub.addListener(pubNubCallback);
    PauseReceiver.register(this, pauseReceiver);
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public void onDestroy() {
    // Receiver, pending check and listener are removed first, so no foreground check or incoming
    // message is handled during teardown. unsubscribeAll has to run before releaseClient, because
    // it skips unsubscribing once pubNub is null.
    PauseReceiver.unregister(this, pauseReceiver);
    handler.removeCallbacks(checkAppStatusRunnable);
    pubNub.removeListener(pubNubCallback);
    super.onDestroy();
    unsubscribeAll();
    releaseClient();
    binder = null;
  }

  private void releaseClient() {
    // Reconnection is disabled on the client's configuration before the reference is cleared.
    // After this, subscribe, unsubscribe and unsubscribeAll skip all client work, since each
    // checks pubNub for null.
    pubNub.getConfiguration().setReconnectionPolicy(PNReconnectionPolicy.NONE);
    pubNub = null;
  }

  private void subscribe(String channel) {
    if (!TextUtils.isEmpty(channel) && pubNub != null) {
      // A channel already subscribed is left as is. Otherwise every current channel is
      // unsubscribed before the new one is subscribed. Example: with ["a"] subscribed,
      // subscribe("b") unsubscribes "a", then subscribes "b".
      List<String> subscribedChannels = pubNub.getSubscribedChannels();
      if (!subscribedChannels.contains(channel)) {
        for (String existingChannel : subscribedChannels) {
          unsubscribe(existingChannel);
        }
        Logger.d("SLOTS - [PubNubService#subscribe] " + channel);
        pubNub.subscribe().channels(Arrays.asList(channel)).execute();
      }
    }
  }

  private void unsubscribe(String channel) {
    // Sends an unsubscribe only for a non-empty channel that the client currently lists as
    // subscribed.
    if (!TextUtils.isEmpty(channel) && pubNub != null && pubNub.getSubscribedChannels().contains(channel)) {
      Logger.d("SLOTS - [PubNubService#unsubscribe] " + channel);
      pubNub.unsubscribe().channels(Arrays.asList(channel)).execute();
    }
  }

  private void unsubscribeAll() {
    Logger.d("SLOTS - [PubNubService#unsubscribeAll]");
    // The SDK call is skipped when nothing is subscribed. Its exceptions are logged instead of
    // thrown, so teardown continues. Analytics are flushed in every case, even when the client is
    // already gone.
    if (pubNub != null && !pubNub.getSubscribedChannels().isEmpty()) {
      try {
        pubNub.unsubscribeAll();
      }
      catch (Exception e) {
        AnalyticsUtil.logException(e);
      }
    }

    TornerexAnalytics.flush();
  }

  /**
   * Returned from onBind, it holds the service and exposes only subscribe, forwarding to the
   * private method. A call after onDestroy finds pubNub null and does nothing.
   */
  public static class Binder extends android.os.Binder {

    private PubNubService service;

    public Binder(PubNubService PubNubService) {
      super();
      service = PubNubService;
    }

    public void subscribe(String channel) { service.subscribe(channel); }

  }

}
