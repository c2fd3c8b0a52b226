/*
 * Sends a selected variation's id and name to subclasses over an in-process local broadcast. send
 * packs both values under private extras and broadcasts the private action. Subclasses read the
 * values back in onReceive with the instance getters. Because ACTION is private, register and send
 * are the only ways to subscribe or publish.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A {@link BroadcastReceiver} to be notified when a variation is selected.
 */
public abstract class VariationSelectedReceiver extends BroadcastReceiver {

  private static final String ACTION = VariationSelectedReceiver.class.getName();
  /**
   * The extra keys are built from ACTION, so they stay unique to this receiver.
   */
  private static final String EXTRA_VARIATION_ID = ACTION + ".extra.variation_id";
  private static final String EXTRA_VARIATION_NAME = ACTION + ".extra.variation_name";

  public static void register(Context context, VariationSelectedReceiver receiver) {
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
        new IntentFilter(ACTION));
  }

  public static void unregister(Context context, VariationSelectedReceiver receiver) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  public long getVariationId(Intent intent) {
    // A missing id extra reads as 0.
    return intent.getLongExtra(EXTRA_VARIATION_ID, 0);
  }

  public String getVariationName(Intent intent) {
    // Returns null when the name extra is absent; send can also store a null name.
    return intent.getStringExtra(EXTRA_VARIATION_NAME);
  }

  public static void send(@NonNull Context context, long id, String name) {
    Intent intent = new Intent(ACTION);
    intent.putExtra(EXTRA_VARIATION_ID, id);
    intent.putExtra(EXTRA_VARIATION_NAME, name);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

}
