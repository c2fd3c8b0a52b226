/*
 * Keeps one binding to PubNubService for the activity's whole life and passes its connection
 * events on to registered fragments. onCreate starts the bind. The system then calls
 * onServiceConnected, which stores the binder and forwards the callback to every listener.
 * onDestroy unbinds and clears the same state. A fragment that registers after the connection has
 * arrived gets no callback, so it reads isBound and getBinder instead; bound and binder always
 * change together.
 */
package com.tornerex.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tornerex.fragments.PubNubBoundFragment;
import com.tornerex.services.pubnub.PubNubService;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds PubNubService from onCreate to onDestroy and hands the connection callbacks and the binder
 * to the PubNubBoundFragments it hosts, which register themselves in onAttach. It is a drawer
 * activity so that the home screen can be both.
 */
public abstract class PubNubBoundActivity extends BaseNavDrawerActivity implements ServiceConnection {

    /**
     * Kept in registration order. A fragment added twice is called twice, and remove drops only
     * its first entry. The callbacks loop over this ArrayList directly, so a listener must not add
     * or remove listeners from inside them.
     */
    private final List<PubNubBoundFragment> connectionListeners = new ArrayList<>();
    private PubNubService.Binder binder;
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if it is not running, so onServiceConnected follows
        // even when nothing else has started it.
        bindService(new Intent(this, PubNubService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Matches the bind in onCreate. The state is cleared here because onServiceDisconnected is
        // not called for an unbind the activity makes itself.
        unbindService(this);
        bound = false;
        binder = null;
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires PubNubService to return its own Binder type from onBind.
        binder = (PubNubService.Binder) service;
        bound = true;
        for (PubNubBoundFragment listener : connectionListeners) {
            listener.onServiceConnected(name, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
        binder = null;
        for (PubNubBoundFragment listener : connectionListeners) {
            listener.onServiceDisconnected(name);
        }
    }

    public void addConnectionListener(PubNubBoundFragment fragment) {
        connectionListeners.add(fragment);
    }

    public void removeConnectionListener(PubNubBoundFragment fragment) {
        connectionListeners.remove(fragment);
    }

    /**
     * Tells whether PubNubService is bound; the fragments check it before getBinder.
     */
    public boolean isBound() {
        return bound;
    }

    public PubNubService.Binder getBinder() {
        return binder;
    }
}
