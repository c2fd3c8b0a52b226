/*
 * Binds the network-error dialog's views. It runs the superclass binding first, then finds the
 * reconnect-wait and reconnect layouts in the source view and assigns them to the fragment's
 * fields. It fails if either view is missing or is not a ViewGroup.
 */
package com.tornerex.fragments.dialog.networkerror;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.tornerex.fragments.dialog.AlertDialogFragment_ViewBinding;
import com.tornerex.jewelry.R;

public class NetworkErrorDialogFragment_ViewBinding extends AlertDialogFragment_ViewBinding {
  private NetworkErrorDialogFragment target;

  @UiThread
  public NetworkErrorDialogFragment_ViewBinding(NetworkErrorDialogFragment target, View source) {
    super(target, source);

    this.target = target;

    // The quoted field description is used only in the error message raised when the view cannot
    // be found.
    target.mLayoutReconnectWait = Utils.findRequiredViewAsType(source, R.id.layout_reconnect_wait, "field 'mLayoutReconnectWait'", ViewGroup.class);
    target.mLayoutReconnect = Utils.findRequiredViewAsType(source, R.id.layout_reconnect, "field 'mLayoutReconnect'", ViewGroup.class);
  }
}
