/*
 * Handles a broadcast by turning on monkey mode in shared preferences, then storing the user and
 * password extras from the same intent. applyCredentials is static so the credentials can be
 * copied from an intent without switching the mode.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

public class MonkeyReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("****** The Monkey is in the house ******");
    SharedPreferencesUtil.setMonkeyMode(true);

    // The mode is set first, so it is on even when the credential extras are missing.
    applyCredentials(intent);
  }

  public static void applyCredentials(Intent intent) {
    String user = intent.getStringExtra("user");
    Logger.log("****** Monkey user is " + user + " ******");
    SharedPreferencesUtil.setMonkeyUser(user);

    // A missing extra gives null, which is passed to the setter as is; only receipt of the
    // password is logged, never its value.
    String password = intent.getStringExtra("password");
    Logger.log("****** Monkey password received ******");
    SharedPreferencesUtil.setMonkeyPassword(password);
  }

}
