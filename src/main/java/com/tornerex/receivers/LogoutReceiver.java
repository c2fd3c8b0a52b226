/*
 * Lets subclasses receive an in-process logout broadcast through LocalBroadcastManager, matched on
 * ACTION. register and unregister must be paired over a receiver's lifetime. This class has no
 * send method, so any sender must build an intent with ACTION itself.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Description: Receive a local broadcast when an user logged out. To see usage,
 * see {@link android.content.BroadcastReceiver} and
 * {@link android.support.v4.content.LocalBroadcastManager}
 */
public abstract class LogoutReceiver extends BroadcastReceiver {

  /**
   * The fully qualified class name serves as the action string, following the same pattern as the
   * other receivers here.
   */
  public static final String ACTION = LogoutReceiver.class.getName();

  public static void register(Context context, LogoutReceiver receiver) {
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
        new IntentFilter(ACTION));
  }

  public static void unregister(Context context, LogoutReceiver receiver) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }
}
