/*
 * Handles Urban Airship callbacks for channel registration and push delivery. Channel creation and
 * update each log an analytics event, then call registerToken, which stores the channel id as the
 * device token and fires a backend request; a failed registration clears the crash-report key
 * instead. A received push is rebroadcast in-app only while the app is in the foreground. An
 * opened notification is rebroadcast in the foreground; otherwise the app relaunches at
 * SplashActivity with the push bundle, and that bundle is also posted on the default EventBus when
 * no user is logged in.
 */
package com.tornerex.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.tornerex.activities.SplashActivity;
import com.tornerex.network.NetworkUtils;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.push.PushNotificationUtil;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.EmptyCallback;
import com.tornerex.utils.LoggedInUtils;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Intent receiver that manages Urban Airship push registration
 * and notification display events.
 */
public class PushNotificationReceiver extends AirshipReceiver {

  @Override
  protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
    AnalyticsUtil.logEvent(com.tornerex.analytics.UserEventBuilder.create("ua_channel_registration")
        .put("status", "created")
        .build());
    AnalyticsUtil.logBreadcrumb("UA Channel created");
    registerToken(context, channelId);
  }

  @Override
  protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
    AnalyticsUtil.logEvent(com.tornerex.analytics.UserEventBuilder.create("ua_channel_registration")
        .put("status", "updated")
        .build());
    AnalyticsUtil.logBreadcrumb("UA Channel updated");
    registerToken(context, channelId);
  }

  @Override
  protected void onChannelRegistrationFailed(Context context) {
    AnalyticsUtil.logBreadcrumb("UA Channel failed");
    // Clearing the key stops later crash reports from carrying an earlier channel id.
    AnalyticsUtil.setCrashlyticsKey("device_token", null);
    AnalyticsUtil.logEvent(com.tornerex.analytics.UserEventBuilder.create("ua_channel_registration")
        .put("status", "failed")
        .build());
  }

  @Override
  protected void onPushReceived(
      @NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
    AnalyticsUtil.logEvent(com.tornerex.analytics.UserEventBuilder.create("push_received").build());
    AnalyticsUtil.logBreadcrumb("Received push notification");

    // In the background nothing more happens here; notificationPosted is not checked.
    if (DeviceUtil.isAppInForeground()) {
      AnalyticsUtil.logBreadcrumb("App is in foreground, sending in-app broadcast...");
      PushNotificationHandler.sendPushBroadcast(context, message.getPushBundle());
    }
  }

  @Override
  protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
    PushMessage message = notificationInfo.getMessage();
    AnalyticsUtil.logBreadcrumb("User clicked notification. Alert: " + message.getAlert());

    // Foreground handling matches onPushReceived, so opening a notification while in the app is
    // delivered the same way as a received push.
    if (DeviceUtil.isAppInForeground()) {
      PushNotificationHandler.sendPushBroadcast(context, message.getPushBundle());
    } else {
      Intent intent = new Intent();

      Bundle bundle = message.getPushBundle();
      intent.putExtras(buildLaunchExtras(bundle));
      intent.setClass(context, SplashActivity.class);
      intent.setComponent(new ComponentName(context, SplashActivity.class));
      // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK removes
      // any existing task, so the app restarts at SplashActivity, and the launch is kept out of
      // recents.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      if(!LoggedInUtils.isLoggedIn()) {
        // The raw push bundle is posted before the activity starts and only while no user is
        // logged in.
        EventBus.getDefault().post(bundle);
      }

      context.startActivity(intent);
    }

    // Returning true tells Airship the open was handled here, so it does not launch its own
    // default activity.
    return true;
  }

  /**
   * Stores the channel id as the device token and notifies the backend.
   */
  private void registerToken(@NonNull Context context, @NonNull final String channelId) {
    AnalyticsUtil.setCrashlyticsKey("device_token", channelId);
    NetworkUtils.setDeviceToken(channelId);
    // The request is enqueued only after the token is stored, and EmptyCallback discards its
    // result.
    TornerexRestApi.INSTANCE.getAssets().enqueue(new EmptyCallback<>());
  }

  /**
   * Builds the launch extras: marks the launch as coming from a push, carries the push
   * bundle and sets the notification ID.
   */
  private static Bundle buildLaunchExtras(Bundle bundle) {
    Bundle extras = new Bundle();
    extras.putBoolean("com.tornerex.is_from_push", true);
    extras.putBundle("push_bundle", bundle);
    // The notification id taken from the push bundle is stored under Airship's notification-id
    // extra name.
    extras.putInt("com.urbanairship.push.NOTIFICATION_ID",
        PushNotificationUtil.getNotificationId(bundle));
    return extras;
  }

}
