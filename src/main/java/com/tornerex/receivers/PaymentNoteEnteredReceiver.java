/*
 * Passes a payment note from a sender to subclasses over an in-process local broadcast. send puts
 * the note under a private extra key and broadcasts the class-name action. Registered subclasses
 * read the note back in onReceive with getNote.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A {@link BroadcastReceiver} to be notified when an user enters a payment note.
 */
public abstract class PaymentNoteEnteredReceiver extends BroadcastReceiver {

  public static final String ACTION = PaymentNoteEnteredReceiver.class.getName();
  /**
   * Private, so send and getNote are the only code that writes or reads this extra, which keeps
   * the key consistent on both sides.
   */
  private static final String NOTE_EXTRA = PaymentNoteEnteredReceiver.class.getName() + "param.note";

  public static void register(Context context, PaymentNoteEnteredReceiver receiver) {
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
        new IntentFilter(ACTION));
  }

  public static void unregister(Context context, PaymentNoteEnteredReceiver receiver) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  protected static String getNote(Intent intent) {
    // Returns null if the intent lacks the extra, for example an intent not built by send.
    return intent.getStringExtra(NOTE_EXTRA);
  }

  public static void send(Context context, @NonNull String note) {
    Intent intent = new Intent(ACTION);
    intent.putExtra(NOTE_EXTRA, note);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

}
