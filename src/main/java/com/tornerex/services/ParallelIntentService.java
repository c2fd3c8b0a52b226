/*
 * Runs each start request's intent through onHandleIntent on an executor worker thread instead of
 * the main thread, then stops the service for that request's start id. onCreate builds the
 * executor, onStartCommand feeds it one job per start, and onDestroy calls shutdownNow, which
 * interrupts running jobs and drops queued ones.
 */
package com.tornerex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An abstract service that runs multiple jobs in parallel using a thread pool executor.
 */
public abstract class ParallelIntentService extends Service {

  private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
  private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

  private ExecutorService executor;

  @Override public void onCreate() {
    super.onCreate();
    executor = new ThreadPoolExecutor(1, 4, 20, keepAliveUnit, taskQueue);
  }

  @Override public int onStartCommand(final Intent intent, int flags, final int startId) {
    executor.execute(new Runnable() {
      @Override public void run() {
        onHandleIntent(intent);
        // stopSelf(startId) ends the service only when startId is the most recent one delivered,
        // so an earlier job finishing does not stop the service while later starts are pending.
        stopSelf(startId);
      }
    });
    // If the process is killed before stopSelf runs for a start, the system restarts the service
    // and redelivers that intent.
    return START_REDELIVER_INTENT;
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    executor.shutdownNow();
  }

  protected abstract void onHandleIntent(Intent intent);
}
