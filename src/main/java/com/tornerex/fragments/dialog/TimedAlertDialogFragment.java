/*
 * Shows an alert that closes itself after a set number of seconds. It then starts an optional
 * Intent and calls an optional listener, and any button press takes the same exit early. The
 * Builder writes the interval and intent into the arguments, and onCreate reads them back.
 * onActivityCreated fixes the end time once or restores it after recreation, onResume schedules a
 * Timer for the time left and onPause cancels it. finishAndGo is the shared exit: it cancels the
 * timer, dismisses the dialog, starts the intent and calls the listener.
 */
package com.tornerex.fragments.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tornerex.utils.DateUtil;
import com.tornerex.utils.DialogUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimedAlertDialogFragment extends AlertDialogFragment {

    public static final String TAG = TimedAlertDialogFragment.class.getName();

    private static final String TIMER_END_KEY = TAG + "timer_end";
    private static final String TIMER_START_KEY = TAG + "timer_start";
    private static final String INTENT_ARG_KEY = TAG + "arg.intent";
    private static final String INTERVAL_ARG_KEY = TAG + "arg.interval";

    private Intent intent;
    /**
     * This stays null when the arguments lack the key. onActivityCreated unboxes it on first
     * creation, so the Builder must set it.
     */
    private Integer interval;
    private long timerEnd;
    /**
     * Both times are epoch milliseconds and are saved in onSaveInstanceState, so recreation keeps
     * the original deadline.
     */
    private long timerStart;
    private Timer timer;
    private DismissAndGoListener listener;

    public interface DismissAndGoListener {
        void onDismissAndGo();
    }

    private static TimedAlertDialogFragment newInstance(Bundle args) {
        TimedAlertDialogFragment fragment = new TimedAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey(INTENT_ARG_KEY)) {
            intent = args.getParcelable(INTENT_ARG_KEY);
        }
        if (args.containsKey(INTERVAL_ARG_KEY)) {
            interval = args.getInt(INTERVAL_ARG_KEY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation, end equals start plus the interval in seconds; for example, an
        // interval of 5 gives end = start + 5000 ms. With saved state, both values are restored,
        // so the countdown does not restart.
        if (savedInstanceState == null) {
            Calendar now = Calendar.getInstance();
            timerStart = now.getTimeInMillis();
            now.add(Calendar.SECOND, interval);
            timerEnd = now.getTimeInMillis();
        } else {
            timerEnd = savedInstanceState.getLong(TIMER_END_KEY);
            timerStart = savedInstanceState.getLong(TIMER_START_KEY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A cancelled Timer cannot be reused; onResume creates a new one for the time left.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume, the first one included, schedules a new Timer for the time left.
        // The time left is measured against DateUtil.getCurrentDate(), while timerEnd came from
        // Calendar. With end t + 5000 and current t + 2000, the task runs in 3000 ms.
        long serverDateTs = DateUtil.getCurrentDate().getTime();
        // When the deadline has already passed, for example because the interval ran out while
        // paused, the dialog finishes at once instead of scheduling a timer.
        if (serverDateTs >= timerEnd) {
            // Proceed with intent (if the dlg is active)
            finishAndGo();
        } else {
            long timerValueInMs = timerEnd - serverDateTs;
            // Start timer
            timer = new Timer();
            timer.schedule(new DialogTimer(), timerValueInMs);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves both times before the base class, so a later onActivityCreated finds them in the
        // saved state.
        outState.putLong(TIMER_START_KEY, timerStart);
        outState.putLong(TIMER_END_KEY, timerEnd);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDialogPositiveClick() {
        // All three buttons run their base handling and then share finishAndGo, so any button ends
        // the countdown early.
        super.onDialogPositiveClick();

        finishAndGo();
    }

    @Override
    protected void onDialogNeutralClick() {
        super.onDialogNeutralClick();

        finishAndGo();
    }

    @Override
    protected void onDialogNegativeClick() {
        super.onDialogNegativeClick();

        finishAndGo();
    }

    /**
     * The timer, the buttons and onResume all call this. When the Timer fires, this runs on the
     * Timer's own thread rather than the main thread.
     */
    private void finishAndGo() {
        if (timer != null) {
            // Cancelling stops any pending run. Calling cancel from inside the running task is
            // allowed by java.util.Timer.
            timer.cancel();
        }

        FragmentManager fm = getFragmentManager();
        // dismissAllowingStateLoss lets the dismiss go through even if the host's state is already
        // saved, but only while a live manager exists.
        if (fm != null && !fm.isDestroyed()) {
            dismissAllowingStateLoss();
        }

        // The intent is started only while attached to an activity, since startActivity needs a
        // host.
        if (getActivity() != null) {
            if (intent != null) {
                startActivity(intent);
            }
        }

        if (listener != null) {
            // The listener is notified even when no intent was started.
            listener.onDismissAndGo();
        }
    }

    /**
     * Each resume creates a new instance of this task on a new Timer.
     */
    private class DialogTimer extends TimerTask {
        @Override
        public void run() {
            finishAndGo();
        }
    }

    public static TimedAlertDialogFragment.Builder newBuilder(String title, String message) {
        return new TimedAlertDialogFragment.Builder(title, message);
    }

    public static class Builder extends AlertDialogFragment.Builder {
        /**
         * The interval is in seconds, and null means no interval is written to the arguments.
         */
        private Integer interval;

        private Intent intent;

        protected Builder() {
            super();
        }

        public Builder(String title, String message) {
            super(title, message);
        }

        @Override
        public AlertDialogFragment show(FragmentManager fm, String tag) {
            return showDialog(fm, tag);
        }

        /**
         * The value is in seconds and is later added to Calendar.SECOND.
         */
        public TimedAlertDialogFragment.Builder setInterval(final int interval) {
            this.interval = interval;
            return this;
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = super.toBundle();

            // Null values are left out of the Bundle, so onCreate's containsKey checks leave the
            // matching fields null.
            if (this.intent != null) {
                bundle.putParcelable(TimedAlertDialogFragment.INTENT_ARG_KEY, intent);
            }

            if (this.interval != null) {
                bundle.putInt(TimedAlertDialogFragment.INTERVAL_ARG_KEY, interval);
            }

            return bundle;
        }

        /**
         * Returns null and shows nothing when the manager is null or destroyed. Otherwise it
         * returns the fragment it showed under tag, after any dialog already there is dismissed.
         */
        public TimedAlertDialogFragment showDialog(FragmentManager fragmentManager, String tag) {
            TimedAlertDialogFragment result = null;

            if (fragmentManager != null) {
                if (!fragmentManager.isDestroyed()) {
                    result = TimedAlertDialogFragment.newInstance(toBundle());
                    DialogUtils.dismissExistingDialog(fragmentManager, tag);
                    result.show(fragmentManager, tag);
                }
            }
            return result;
        }
    }
}
