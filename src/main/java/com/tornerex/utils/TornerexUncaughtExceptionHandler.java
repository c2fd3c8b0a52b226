/*
 * Replaces the process-wide default uncaught exception handler. On the first crash it logs a
 * breadcrumb with device info, notifies each registered listener, then hands the exception to the
 * handler it wraps. install and uninstall swap this handler in and out of Thread's default slot,
 * and finalize calls uninstall.
 */
package com.tornerex.utils;

import com.tornerex.application.TornerexApplication;

import java.util.HashSet;
import java.util.Set;

public class TornerexUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Crash dispatch synchronizes on this set itself.
     */
    private Set<Listener> listeners = new HashSet<>();
    /**
     * Set on the first crash; after that, every later exception reaching this handler is ignored,
     * including the call to the wrapped handler.
     */
    private boolean crashing = false;

    public TornerexUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public void install() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uninstall() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Override
    protected void finalize() {
        uninstall();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!crashing) {
            AnalyticsUtil.logBreadcrumb("app is crashing now :: " + ex.getMessage() + " :: "
                    + GeneralUtils.getDeviceInfo(TornerexApplication.getAppContext()));
            crashing = true;
            synchronized (listeners) {
                // Loops over a copy, so a listener that changes the set during onCrash cannot
                // break the iteration.
                for (Listener listener : new HashSet<>(listeners)) {
                    // Each listener runs in its own try, so one that throws does not stop the
                    // others or the wrapped handler.
                    try {
                        listener.onCrash(thread, ex);
                    } catch (Throwable handlerEx) {
                        AnalyticsUtil.logBreadcrumb("Problem with crash handler: " + ex.getMessage());
                    }
                }
            }
            // The wrapped handler is called after the listeners, so they run before anything it
            // does.
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public interface Listener {
        void onCrash(Thread thread, Throwable ex);
    }
}
