/*
 * Replays a push from an incoming broadcast's extras, following the same flow as
 * PushNotificationReceiver's open handling but without Airship. In the foreground, the extras are
 * rebroadcast locally under the background-push action. Otherwise SplashActivity is relaunched
 * with the extras as the push bundle, and when no user is logged in the whole intent is wrapped in
 * a Parcelable PushTestData and posted on the default EventBus.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.tornerex.activities.SplashActivity;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.LoggedInUtils;

import org.greenrobot.eventbus.EventBus;

public class PushTestReceiver extends BroadcastReceiver {

  private void forwardPush(Context context, Bundle extras) {
    Intent broadcastIntent = new Intent(PushNotificationHandler.ACTION_BACKGROUND_PUSH_RECEIVED);
    // The extras are nested whole under "push_bundle" rather than copied flat into the new intent.
    broadcastIntent.putExtra("push_bundle", extras);
    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(broadcastIntent);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (DeviceUtil.isAppInForeground()) {
      forwardPush(context, intent.getExtras());
    } else {
      Intent launchIntent = new Intent();

      PushTestData testData = new PushTestData(intent);

      launchIntent.setClass(context, SplashActivity.class);
      launchIntent.setComponent(new ComponentName(context, SplashActivity.class));
      launchIntent.putExtra("push_bundle", intent.getExtras());
      // These are the same flags as the notification-open path: a fresh task with prior activities
      // cleared, hidden from recents.
      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      if(!LoggedInUtils.isLoggedIn()) {
        EventBus.getDefault().post(testData);
      }
      context.startActivity(launchIntent);
    }
  }

  /**
   * Wraps the received intent so it can be posted as an event and parceled. writeToParcel and the
   * Parcel constructor must write and read the single intent field in the same way.
   */
  public static class PushTestData implements Parcelable {
    private final Intent intent;

    public PushTestData(Intent intent) {
      this.intent = intent;
    }

    public Intent getIntent() {
      return intent;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(intent, flags);
    }

    PushTestData(Parcel in) {
      // Reads the intent with the framework class loader, which matches the writeParcelable call
      // above.
      intent = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Creator<PushTestData> CREATOR = new Creator<PushTestData>() {
      @Override
      public PushTestData createFromParcel(Parcel in) {
        return new PushTestData(in);
      }

      @Override
      public PushTestData[] newArray(int size) {
        return new PushTestData[size];
      }
    };
  }
}
