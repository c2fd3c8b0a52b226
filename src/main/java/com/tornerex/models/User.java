/*
 * Holds the signed-in user's profile as one shared instance, created on the first getUser call and
 * loaded from a private SharedPreferences file. Changes go through the AbsUser setters or
 * updateFromUser and are written back with save. save also hands the user to SharedPreferencesUtil
 * and then reloads the fields from the stored values. clearUser drops the shared instance so the
 * next getUser reads storage again, while clear blanks the profile and saves it. The class is also
 * Parcelable, adding the bid-warning flag after the fields AbsUser writes.
 */
package com.tornerex.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tornerex.application.TornerexApplication;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.text.ParseException;

import org.json.JSONObject;

public class User extends AbsUser implements Parcelable {

    private SharedPreferences preferences;
    /**
     * The lazily created shared instance; getUser and clearUser are synchronized on the class, so
     * concurrent callers see a single instance.
     */
    private static User currentUser = null;
    /**
     * Kept only in memory: neither save nor writeToParcel stores it, so a user rebuilt from
     * preferences or from a parcel has no json.
     */
    private JSONObject json;

    public interface Fields extends AbsUser.Fields {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null flag is written as 0, so it comes back as false after unparceling.
        dest.writeInt(mNeedsBidWarning != null && mNeedsBidWarning ? 1 : 0);
    }

    /**
     * Reads the superclass fields first and the flag last, matching writeToParcel; a user built
     * this way has no preferences until save opens them.
     */
    public User(Parcel in) {
        super(in);
        mNeedsBidWarning = in.readInt() == 1;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };


    public static synchronized User getUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    /**
     * Only forgets the shared instance; the stored preferences stay, so the next getUser reloads
     * the same profile unless clear ran first.
     */
    public static synchronized void clearUser() {
        currentUser = null;
    }

    private User() {
        Context context = TornerexApplication.getAppContext();
        // This file name must match the one in save, or saved values would not be read back.
        preferences = context.getSharedPreferences("user_prefrence", Context.MODE_PRIVATE);
        loadFromPreferences();
    }

    private void loadFromPreferences() {
        // Each missing key falls back to an empty string, zero or false, so a fresh install yields
        // a user whose fields are blank rather than null.
        String country = preferences.getString("country", "");
        String createdAt = preferences.getString("created_at", "");
        String facebookId = preferences.getString("facebook_id", "");
        String id = preferences.getString("id", "");
        String name = preferences.getString("name", "");
        String email = preferences.getString("email", "");
        String secret = preferences.getString("secret", "");
        String invitationCode = preferences.getString("invitation_code", "");
        Long lotsWonCount = preferences.getLong("lots_won_count", 0);
        String phoneNumber = preferences.getString("phone_number","");
        Integer bidsCount = preferences.getInt("bids_count", 0);
        String firstLotPaidAt = preferences.getString("first_lot_paid_at", "");
        Boolean needsBidWarning = preferences.getBoolean("needs_bid_warning", false);
        Boolean isAdmin = preferences.getBoolean("admin", false);
        String timezone = preferences.getString("time_zone", "");

        setCountry(country);
        setCreatedAt(createdAt);
        setFacebookId(facebookId);
        setId(id);
        setName(name);
        setEmail(email);
        setSecret(secret);
        setInvitationCode(invitationCode);
        setLotsWonCount(lotsWonCount);
        setPhoneNumber(phoneNumber);
        setBidsCount(bidsCount);
        setFirstLotPaidAt(firstLotPaidAt);
        setNeedsBidWarning(needsBidWarning);
        setIsAdmin(isAdmin);
        setTimezone(timezone);
    }

    public void save() {
        // A user built from a parcel has no preferences yet, so they are opened here on demand.
        if (preferences == null) {
            Context context = TornerexApplication.getAppContext();
            preferences = context.getSharedPreferences("user_prefrence", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("country", getCountry());
        editor.putString("created_at", getCreatedAt());
        editor.putString("facebook_id", getFacebookId());
        editor.putString("id", getId());
        editor.putString("name", getName());
        editor.putString("email", getEmail());
        editor.putString("secret", getSecret());
        editor.putString("invitation_code", getInvitationCode());
        editor.putLong("lots_won_count", getLotsWonCount());
        editor.putString("phone_number", getPhoneNumber());
        editor.putInt("bids_count", getBidsCount());
        editor.putString("first_lot_paid_at", getFirstLotPaidAt());
        editor.putBoolean("needs_bid_warning", getNeedsBidWarning());
        editor.putBoolean("admin", getIsAdmin());
        editor.putString("time_zone", getTimezone());

        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values, so the reload below reads them.
        editor.apply();

        SharedPreferencesUtil.saveCurrentUser(this);

        // Reloading passes each value through the preference defaults; a null string saved above
        // removes its key and so comes back as "".
        loadFromPreferences();
    }

    /**
     * Copies only fields that are non-empty in the given user, so blank values from a partial
     * response do not wipe stored ones. The phone number is copied whenever it is non-null, so an
     * empty string does clear it. Nothing is saved here, so call save to persist; the method
     * returns this for chaining.
     */
    public User updateFromUser(User user) {
        String country = user.getCountry();
        if (!TextUtils.isEmpty(country)) {
            setCountry(country);
        }
        String createdAt = user.getCreatedAt();
        if (!TextUtils.isEmpty(createdAt)) {
            setCreatedAt(createdAt);
        }
        String facebookId = user.getFacebookId();
        if (!TextUtils.isEmpty(facebookId)) {
            setFacebookId(facebookId);
        }
        String id = user.getId();
        if (!TextUtils.isEmpty(id)) {
            setId(id);
        }
        String name = user.getName();
        if (!TextUtils.isEmpty(name)) {
            setName(name);
        }
        String email = user.getEmail();
        if (!TextUtils.isEmpty(email)) {
            setEmail(email);
        }
        String secret = user.getSecret();
        if (!TextUtils.isEmpty(secret)) {
            setSecret(secret);
        }
        String phoneNumber = user.getPhoneNumber();
        if (phoneNumber != null) {
            setPhoneNumber(phoneNumber);
        }
        String timezone = user.getTimezone();
        if (!TextUtils.isEmpty(timezone)) {
            setTimezone(timezone);
        }

        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the milliseconds elapsed since createdAt, or -1 when createdAt is empty (reported as
     * an exception) or cannot be parsed (logged).
     */
    public long timeSinceCreatedAt() {
        String createdAt = getCreatedAt();
        try {
            if (!TextUtils.isEmpty(createdAt)) {
                return System.currentTimeMillis() - DateUtil.parseMillis(createdAt);
            }
            else {
                AnalyticsUtil.reportException(new IllegalStateException("User #" + getId() + " with null createdAt"));
            }
        } catch (ParseException e) {
            AnalyticsUtil.logHandledException(e);
        }

        return -1;
    }

    public boolean isNewUser() {
        long timeSinceCreatedAt = timeSinceCreatedAt();
        // Created within the last five minutes
        return timeSinceCreatedAt != -1 && timeSinceCreatedAt < 300000L;
    }

    /**
     * Clears User model and relevant SharedPreferences values
     */
    public void clear() {
        setBidsCount(0);
        setFirstLotPaidAt("");

        setCountry("");
        setCreatedAt("");
        setFacebookId("");
        setId("");
        setName("");
        setEmail("");
        setSecret("");
        setInvitationCode("");
        setPhoneNumber("");
        setTimezone("");
        setIsAdmin(false);
        setJson(null);

        // save persists the blanked fields and reloads them, while the shared instance itself
        // stays in place.
        save();
    }
}
