// Stand-in for Urban Airship's AirshipReceiver, which is not served by any registry.
// An ordinary BroadcastReceiver (PushNotificationReceiver extends it) that dispatches by action
// to the callbacks the app overrides. The intent's extras are the push bundle:
// - com.urbanairship.push.RECEIVED: on a worker thread (the factory may load images), the notification
//   factory set on the PushManager builds the notification and it is posted (when notifications
//   are on); then onPushReceived, back on the main thread.
// - com.urbanairship.push.OPENED (also the posted notification's content intent): onNotificationOpened.
// - com.urbanairship.push.CHANNEL_UPDATED: extra "channel_id" (absent: registration failed) and
//   boolean "channel_created": onChannelCreated, onChannelUpdated or onChannelRegistrationFailed.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        UAirship.takeOff(context);
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if ("com.urbanairship.push.RECEIVED".equals(action)) {
            final PushMessage message = new PushMessage(extras);
            // The notification is built and posted here, inside the receiver; in the Airship SDK
            // it is already posted before the RECEIVED broadcast, which only carries its id to
            // onPushReceived.
            final PendingResult result = goAsync();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean posted = UAirship.shared().getPushManager().post(context, message);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onPushReceived(context, message, posted);
                            result.finish();
                        }
                    });
                }
            }).start();
        } else if ("com.urbanairship.push.OPENED".equals(action)) {
            onNotificationOpened(context, new NotificationInfo(new PushMessage(extras)));
        } else if ("com.urbanairship.push.CHANNEL_UPDATED".equals(action)) {
            String channelId = extras.getString("channel_id");
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            } else if (extras.getBoolean("channel_created")) {
                onChannelCreated(context, channelId);
            } else {
                onChannelUpdated(context, channelId);
            }
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        // The result is not used here; in the Airship SDK, false lets the SDK start the app's
        // launcher activity.
        return false;
    }

    public static class NotificationInfo {

        private final PushMessage mMessage;

        NotificationInfo(PushMessage message) {
            mMessage = message;
        }

        public PushMessage getMessage() {
            return mMessage;
        }
    }
}
