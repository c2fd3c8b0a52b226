/*
 * Drives the rate-app and invite-friends nags end to end. Each test builds up launches, opens lot
 * 1005, seeds the nag preferences with a chosen history, then sets a reminder and checks which nag
 * dialog, if any, appears. The lot field is filled by openLot and read by setReminder, so a test
 * must open the lot before asking for a nag. nagHistory can be called between reminders to rewind
 * or reset the history a later reminder sees, and the tests read opt-outs back through
 * NagPreference.INSTANCE.
 */
package com.tornerex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.fragments.dialog.InviteFriendsDialogFragment;
import com.tornerex.fragments.dialog.RateAppDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.preference.NagPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

public class NagTest extends HomeTestBase {

    /**
     * One hour in milliseconds, 3,600,000; the long suffix keeps the products below in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * A 31-day month is 744 hours; 7 * MONTH / HOUR is 5,208 hours, used as a time more than six
     * months back.
     */
    private static final long MONTH = 31 * 24 * HOUR;

    private LotActivity lot;

    /** Ann signed in and the app launched ten times, the first up to home. */
    private void launchTenTimes() {
        // openHome counts as the first launch, so nine more splash starts give ten.
        openHome();
        for (int i = 0; i < 9; i++) {
            Robolectric.buildActivity(SplashActivity.class).create();
        }
    }

    /** Opens an upcoming lot as a lot card does. */
    private void openLot() {
        lot = Robolectric.buildActivity(LotActivity.class, LotActivity.createIntent(app, 1005, "Lot", "card", 0)).setup().get();
        waitUntil("lot shown", () -> lot.findViewById(R.id.lot_details_reminder_button) != null
                && lot.findViewById(R.id.lot_details_reminder_button).isShown());
    }

    /** Taps the lot's reminder button (twice when one is set already) and returns the nag shown, or null. */
    private DialogFragment setReminder(String nagTag) {
        TextView label = lot.findViewById(R.id.lot_details_reminder_button_label);
        String set = app.getString(R.string.reminder_set);
        // When the label already reads as set, a tap would remove the reminder, so it is removed
        // first to make the next tap a fresh set that can trigger a nag.
        if (set.equals(label.getText().toString())) {
            lot.findViewById(R.id.lot_details_reminder_button).performClick();
            waitUntil("reminder removed", () -> !set.equals(label.getText().toString()));
        }
        lot.findViewById(R.id.lot_details_reminder_button).performClick();
        waitUntil("reminder set", () -> set.equals(label.getText().toString()));
        // Runs tasks queued on the main looper so a nag shown after the reminder is in the
        // fragment manager before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment nag = (DialogFragment) lot.getSupportFragmentManager().findFragmentByTag(nagTag);
        // Null means no nag with that tag was added, which tests assert with assertNull.
        if (nag != null) {
            waitUntil("nag shown", () -> nag.getDialog() != null && nag.getDialog().isShowing());
        }
        return nag;
    }

    /** What earlier runs left: when each nag was last shown (hours ago, -1 never), invite shows, opt-outs. */
    private void nagHistory(long rateHoursAgo, long inviteHoursAgo, int inviteShows, String... optOuts) {
        long now = System.currentTimeMillis();
        app.getSharedPreferences(NagPreference.NAG_PREFERENCE, 0).edit()
                .putLong("rate_last_shown_date", rateHoursAgo < 0 ? 0 : now - rateHoursAgo * HOUR)
                .putLong("invite_last_shown_date", inviteHoursAgo < 0 ? 0 : now - inviteHoursAgo * HOUR)
                .putInt("invite_nag_counter", inviteShows)
                .putStringSet("opt-out_nags", new HashSet<>(Arrays.asList(optOuts))).commit();
        // Called after the synchronous commit so the singleton is initialized from the history
        // just written.
        NagPreference.INSTANCE.init(app);
    }

    private static void tap(DialogFragment nag, int buttonId) {
        nag.getDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void rateNagAfterTenLaunchesOpensStore() {
        launchTenTimes();
        openLot();
        DialogFragment nag = setReminder(RateAppDialogFragment.TAG);
        assertEquals(app.getString(R.string.rate_app_title), ((TextView) nag.getDialog().findViewById(R.id.title)).getText().toString());
        tap(nag, R.id.positive_btn);
        Intent store = shadowOf(app).getNextStartedActivity();
        // The positive button must start a store view for this package and then record the rate
        // nag as opted out.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(NagPreference.INSTANCE.isOptOut("RATE_APP"));
    }

    @Test
    public void rateNagNoMailsFeedbackAndLaterKeepsAsking() {
        launchTenTimes();
        openLot();
        tap(setReminder(RateAppDialogFragment.TAG), R.id.neutral_btn);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " " + app.getString(R.string.feedback_email), mail.getAction() + " " + mail.getDataString());
        // Moves the last rate showing back 25 hours, more than a day, so the next reminder shows
        // the rate nag again.
        nagHistory(25, -1, 0);
        tap(setReminder(RateAppDialogFragment.TAG), R.id.negative_btn);
        // The negative button defers the nag without opting out.
        assertFalse(NagPreference.INSTANCE.isOptOut("RATE_APP"));
    }

    @Test
    public void inviteNagOnceRateOptedOutOpensInvite() {
        launchTenTimes();
        openLot();
        // Opting out of rating while invites were never shown makes the invite nag the one
        // offered.
        nagHistory(25, -1, 0, "RATE_APP");
        DialogFragment nag = setReminder(InviteFriendsDialogFragment.TAG);
        tap(nag, R.id.positive_btn);
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(InviteFriendsVariableActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("inv", invite.getStringExtra("source"));
        assertTrue(NagPreference.INSTANCE.isOptOut("INVITE_FRIENDS"));
    }

    @Test
    public void nagWaitsForLaunchesAndADayBetweenNags() {
        openHome();
        openLot();
        // With only the home launch counted, no nag is shown.
        assertNull(setReminder(RateAppDialogFragment.TAG));
        for (int i = 0; i < 9; i++) {
            Robolectric.buildActivity(SplashActivity.class).create();
        }
        // There are ten launches now, but an invite shown 23 hours ago is less than a day back, so
        // the rate nag still waits.
        nagHistory(-1, 23, 1, "INVITE_FRIENDS");
        assertNull(setReminder(RateAppDialogFragment.TAG));
    }

    @Test
    public void optOutsLastSixMonthsAndInvitesStopAfterThree() {
        launchTenTimes();
        openLot();
        // Both nags are opted out. Rate shown a week ago is within six months, and invite has four
        // showings, above three, so neither shows.
        nagHistory(7 * 24, 7 * MONTH / HOUR, 4, "RATE_APP", "INVITE_FRIENDS");
        assertNull(setReminder(InviteFriendsDialogFragment.TAG));
        assertNull(lot.getSupportFragmentManager().findFragmentByTag(RateAppDialogFragment.TAG));
        // A rate opt-out 5,208 hours old, over six months, no longer blocks the rate nag; the
        // second setReminder taps twice since a reminder is already set.
        nagHistory(7 * MONTH / HOUR, -1, 0, "RATE_APP", "INVITE_FRIENDS");
        setReminder(RateAppDialogFragment.TAG).dismiss();
    }
}
