/*
 * Decides when to show the rate-app or invite-friends dialog, and stores the counters, shown dates
 * and opt-outs behind that choice in one private SharedPreferences file. init must run on INSTANCE
 * before the other methods, since they all read mNagPreferences or mOptOuts. Launches and
 * reminders are counted only while the user is logged in. isOptOut lets a stored opt-out lapse
 * after a months-long cool-down, and shown dates move only when the update methods are called.
 */
package com.tornerex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.tornerex.fragments.dialog.InviteFriendsDialogFragment;
import com.tornerex.fragments.dialog.RateAppDialogFragment;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.LoggedInUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A class that manages and shows nag dialogs like review app and invite
 */
public enum NagPreference {

	INSTANCE;

	/**
	 * The class's full name is also the preferences file name, so renaming or moving the class
	 * starts from an empty file.
	 */
	public static final String NAG_PREFERENCE = NagPreference.class.getName();

	private static final String KEY_OPT_OUT_NAGS = "opt-out_nags";
	private static final String KEY_REMINDERS_COUNT = "reminders_count";
	private static final String KEY_LAUNCH_COUNTER = "launch_counter";
	private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
	private static final String KEY_RATE_LAST_SHOWN_DATE = "rate_last_shown_date";
	private static final String KEY_INVITE_LAST_SHOWN_DATE = "invite_last_shown_date";
	private static final String KEY_PAYMENT_LAST_SHOWN_DATE = "payment_last_shown_date";
	private static final String KEY_INVITE_NAG_COUNTER = "invite_nag_counter";

	private static final int MIN_NUM_LAUNCHES = 10;
	private static final int MAX_NUM_NAG_FOR_INVITES = 3;
	private static final int MIN_NUM_REMINDERS = 3;
	private static final int INTERVAL_BETWEEN_NAGS = 24; // in hours
	private static final int RATE_NAG_COOL_DOWN = 6; // in months
	private static final int INVITE_NAG_COOL_DOWN = 6; // in months

	private SharedPreferences mNagPreferences;

	private Set<String> mOptOuts;

	/**
	 * Show the rate app dialog, or else the invite friends dialog, if we are not in the
	 * cool-down period of {@value #INTERVAL_BETWEEN_NAGS} hours and the nag was forced or
	 * enough app launches or reminders were counted.
	 * @param forceShow If <code>true</code> the launch and reminder counts are not required.
	 * @return <code>true</code> if a dialog was shown and the user is logged in,
	 *         <code>false</code> otherwise
	 */
	public static boolean shouldShowNag(FragmentManager fragmentManager, boolean forceShow) {

		// check if we are in cool-down period
		Calendar cooldownDate = Calendar.getInstance();
		// The later of the rate and invite shown dates. If neither was ever shown this is 0, so
		// the cool-down ended 24 hours after the epoch; payment nags don't count.
		cooldownDate.setTimeInMillis(NagPreference.INSTANCE.getLastNagShownDate());
		cooldownDate.add(Calendar.HOUR_OF_DAY, INTERVAL_BETWEEN_NAGS);

		// Example: 3 reminders qualify even with only 4 launches, while 9 launches and 2 reminders
		// fail unless forceShow is set.
		boolean shouldNagPopup = DateUtil.now().after(cooldownDate.getTime()) && (forceShow
				|| NagPreference.INSTANCE.getLaunchCounter() >= MIN_NUM_LAUNCHES
				|| NagPreference.INSTANCE.getReminderCount() >= MIN_NUM_REMINDERS);

		if (shouldNagPopup) {
			// The rate dialog takes priority, invite is tried only when rate is opted out, and
			// neither branch records a shown date.
			if (!NagPreference.INSTANCE.isOptOut("RATE_APP")) {
				RateAppDialogFragment.show(fragmentManager);
				shouldNagPopup = true;
			} else if (!NagPreference.INSTANCE.isOptOut("INVITE_FRIENDS")) {
				InviteFriendsDialogFragment.showDialog(fragmentManager);
				shouldNagPopup = true;
			} else {
				shouldNagPopup = false;
			}
		}
		return LoggedInUtils.isLoggedIn() && shouldNagPopup;
	}

	public void init(Context context) {
		// A second init reloads the opt-outs from the file, which already holds every change
		// written by optoutNag and resetNag.
		mNagPreferences = context.getSharedPreferences(NAG_PREFERENCE, Context.MODE_PRIVATE);
		// copy, since the set returned by SharedPreferences must not be modified
		mOptOuts = new HashSet<>(mNagPreferences.getStringSet(KEY_OPT_OUT_NAGS, new HashSet<>()));
	}

	public void increaseLaunchCount() {

		SharedPreferences.Editor editor = mNagPreferences.edit();
		// Written only while the key is absent, so an existing first-launch date is never
		// overwritten.
		if (!mNagPreferences.contains(KEY_FIRST_LAUNCH_DATE)) {
			editor.putLong(KEY_FIRST_LAUNCH_DATE, DateUtil.now().getTime());
		}

		if (LoggedInUtils.isLoggedIn()) {
			// Read-then-write increment, done only for a logged-in user.
			final int launchCount = mNagPreferences.getInt(KEY_LAUNCH_COUNTER, 0);
			editor.putInt(KEY_LAUNCH_COUNTER, launchCount + 1).apply();
		}
	}

	public void increaseReminderCount() {
		if (LoggedInUtils.isLoggedIn()) {
			final int reminderCount = mNagPreferences.getInt(KEY_REMINDERS_COUNT, 0);
			mNagPreferences.edit().putInt(KEY_REMINDERS_COUNT, reminderCount + 1).apply();
		}
	}

	public void updateRateAppNagLastShownDate() {
		mNagPreferences.edit().putLong(KEY_RATE_LAST_SHOWN_DATE, DateUtil.now().getTime()).apply();
	}

	public void updateInviteNagLastShownDate() {
		SharedPreferences.Editor editor = mNagPreferences.edit();
		editor.putLong(KEY_INVITE_LAST_SHOWN_DATE, DateUtil.now().getTime());
		// Each invite show also raises the count that isOptOut compares with
		// MAX_NUM_NAG_FOR_INVITES, in the same edit as the date.
		int invite_nag_counter = mNagPreferences.getInt(KEY_INVITE_NAG_COUNTER, 0);
		editor.putInt(KEY_INVITE_NAG_COUNTER, invite_nag_counter + 1).apply();
	}

	public void updatePaymentNagLastShownDate() {
		// getLastNagShownDate ignores this date, so payment nags never start the shared cool-down.
		mNagPreferences.edit().putLong(KEY_PAYMENT_LAST_SHOWN_DATE, DateUtil.now().getTime()).apply();
	}

	public void optoutNag(String nag) {
		// Payment nags can't be opted out; for other names the set absorbs duplicates.
		if (!"PAYMENT".equals(nag)) {
			mOptOuts.add(nag);
			mNagPreferences.edit().putStringSet(KEY_OPT_OUT_NAGS, mOptOuts).apply();
		}
	}

	public void resetNag(String nag) {
		// Also clears the shared launch and reminder counts, so any nag then needs fresh counts or
		// forceShow to pass shouldShowNag.
		mOptOuts.remove(nag);
		mNagPreferences.edit()
				.putStringSet(KEY_OPT_OUT_NAGS, mOptOuts)
				.remove(KEY_REMINDERS_COUNT)
				.remove(KEY_LAUNCH_COUNTER)
				.apply();
	}

	public int getLaunchCounter() {
		return mNagPreferences.getInt(KEY_LAUNCH_COUNTER, 0);
	}

	private long getLastNagShownDate() {
		return Math.max(mNagPreferences.getLong(KEY_RATE_LAST_SHOWN_DATE, 0), mNagPreferences.getLong(
				KEY_INVITE_LAST_SHOWN_DATE, 0));
	}

	public long getLastShownDate(String nagType) {
		// Stays -1 for an unknown type, while a known type that was never shown gives 0.
		long lastShowupDate = -1;
		switch (nagType) {
			case "RATE_APP":
				lastShowupDate = mNagPreferences.getLong(KEY_RATE_LAST_SHOWN_DATE, 0);
				break;
			case "INVITE_FRIENDS":
				lastShowupDate = mNagPreferences.getLong(KEY_INVITE_LAST_SHOWN_DATE, 0);
				break;
			case "PAYMENT":
				lastShowupDate = mNagPreferences.getLong(KEY_PAYMENT_LAST_SHOWN_DATE, 0);
				break;
		}
		return lastShowupDate;
	}

	public boolean isOptOut(String nagType) {
		boolean isOptOut = false;
		Calendar coolDownPeriod = Calendar.getInstance();
		// Only these two types have a cool-down; any other type is just looked up in the stored
		// set.
		switch (nagType) {
			case "INVITE_FRIENDS":
				long inviteLastShownDate = mNagPreferences.getLong(KEY_INVITE_LAST_SHOWN_DATE, 0);
				int inviteNagCounter = mNagPreferences.getInt(KEY_INVITE_NAG_COUNTER, 0);
				coolDownPeriod.setTimeInMillis(inviteLastShownDate);
				coolDownPeriod.add(Calendar.MONTH, INVITE_NAG_COOL_DOWN);
				// Example: with the counter at 2 and the last invite shown six months and a day
				// ago, this returns false even if opted out; from a counter of 4 the stored
				// opt-out holds again, and a never-shown invite (date 0) uses the set.
				if (inviteLastShownDate > 0 && DateUtil.now().after(coolDownPeriod.getTime())
						&& inviteNagCounter <= MAX_NUM_NAG_FOR_INVITES) {
					return isOptOut;
				}
				break;
			case "RATE_APP":
				long rateLastShownDate = mNagPreferences.getLong(KEY_RATE_LAST_SHOWN_DATE, 0);
				coolDownPeriod.setTimeInMillis(rateLastShownDate);
				coolDownPeriod.add(Calendar.MONTH, RATE_NAG_COOL_DOWN);
				// Rate opt-outs lapse the same way six months after the last show, with no count
				// limit.
				if (rateLastShownDate > 0 && DateUtil.now().after(coolDownPeriod.getTime())) {
					return isOptOut;
				}
				break;
		}
		return mOptOuts.contains(nagType);
	}

	private int getReminderCount() {
		return mNagPreferences.getInt(KEY_REMINDERS_COUNT, 0);
	}
}
