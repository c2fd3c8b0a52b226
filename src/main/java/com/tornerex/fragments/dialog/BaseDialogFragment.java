/*
 * Abstract DialogFragment base that shows a subclass under a tag made from its class name, and
 * that unregisters its local broadcast receiver, if one is held, when paused.
 */
package com.tornerex.fragments.dialog;

import android.content.BroadcastReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.tornerex.application.TornerexApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class BaseDialogFragment extends DialogFragment {

    private Set<UUID> requestIds = new HashSet<>();
    private BroadcastReceiver receiver;

    protected String getDialogTag() {
        // The tag is the runtime subclass's fully qualified name, so each subclass gets its own
        // tag.
        return getClass().getName();
    }

    public void showWithDefaultTag(FragmentManager childFragmentManager) {
        show(childFragmentManager, getDialogTag());
    }


    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(TornerexApplication.getAppContext()).unregisterReceiver(receiver);
            // Clearing the field makes a later pause skip unregistering again.
            receiver = null;
        }
    }
}
