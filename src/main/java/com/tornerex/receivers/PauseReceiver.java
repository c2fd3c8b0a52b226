/*
 * Carries a pause signal inside the process through LocalBroadcastManager. send posts an intent
 * whose action is this class's name. Every subclass instance added with register receives it until
 * unregister removes it.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A {@link BroadcastReceiver} to be notified when to pause the auction.
 */
public abstract class PauseReceiver extends BroadcastReceiver {

  public static final String ACTION = PauseReceiver.class.getName();

  public static void register(Context context, PauseReceiver receiver) {
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
        new IntentFilter(ACTION));
  }

  public static void unregister(Context context, PauseReceiver receiver) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  public static void send(Context context) {
    Intent intent = new Intent(ACTION);
    // The intent has no extras, so receivers learn only that a pause was requested.
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

}
