/*
 * Holds user account data that Gson fills from the JSON keys named in Fields and that Android can
 * pass between components as a Parcel. Subclasses reach the protected fields and setters directly.
 * The Parcel constructor must read values in exactly the order writeToParcel writes them. The
 * count getters turn an absent value into zero so callers need not check for null.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Deprecated
public abstract class AbsUser implements Parcelable {

    @SerializedName(Fields.COUNTRY)
    private String country;

    @SerializedName(Fields.CREATED_AT)
    private String createdAt;

    @SerializedName(Fields.FACEBOOK_ID)
    private String facebookId;

    /**
     * Protected so subclasses can read and set the id without going through getId or setId.
     */
    @SerializedName(Fields.ID)
    protected String mId;

    @SerializedName(Fields.NAME)
    private String name;

    @SerializedName(Fields.EMAIL)
    private String email;

    @SerializedName(Fields.SECRET)
    private String secret;

    @SerializedName(Fields.INVITATION_CODE)
    private String invitationCode;

    /**
     * Boxed so a missing lots_won_count key stays null rather than 0; getLotsWonCount maps that
     * null to 0.
     */
    @SerializedName(Fields.LOTS_WON_COUNT)
    protected Long mLotsWonCount;

    @SerializedName(Fields.PHONE_NUMBER)
    private String phoneNumber;

    /**
     * Boxed, so null means the key was absent; getNeedsBidWarning hands it back unchanged, so
     * callers must handle null.
     */
    @SerializedName(Fields.NEEDS_BID_WARNING)
    protected Boolean mNeedsBidWarning;

    @SerializedName(Fields.BIDS_COUNT)
    protected Integer mBidsCount;

    @SerializedName(Fields.FIRST_LOT_PAID_AT)
    protected String mFirstLotPaidAt;

    @SerializedName(Fields.TIME_ZONE)
    protected String mTimezone;

    /**
     * Primitive, so a missing admin key leaves it false.
     */
    @SerializedName(Fields.ADMIN)
    protected boolean mIsAdmin;

    protected interface Fields {
        String COUNTRY = "country";
        String CREATED_AT = "created_at";
        String FACEBOOK_ID = "facebook_id";
        String ID = "id";
        String NAME = "name";
        String EMAIL = "email";
        String SECRET = "secret";
        String INVITATION_CODE = "invitation_code";
        String LOTS_WON_COUNT = "lots_won_count";
        String PHONE_NUMBER = "phone_number";
        String BIDS_COUNT = "bids_count";
        String FIRST_LOT_PAID_AT = "first_lot_paid_at";
        String TIME_ZONE = "time_zone";
        String NEEDS_BID_WARNING = "needs_bid_warning";
        String ADMIN = "admin";
    }

    public String getCountry() {
        return country;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    protected void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFacebookId() {
        return facebookId;
    }

    protected void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getId() {
        return mId;
    }

    protected void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    public String getSecret() {
        return secret;
    }

    protected void setSecret(String secret) {
        this.secret = secret;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    protected void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    /**
     * The ternary mixes int and Long, so the 0 is widened to long and boxed: a null count comes
     * back as a Long of 0, never null.
     */
    public Long getLotsWonCount() {
        return mLotsWonCount == null ? 0 : mLotsWonCount;
    }

    public void setLotsWonCount(Long lotsWonCount) {
        this.mLotsWonCount = lotsWonCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    protected void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * A null count, such as when bids_count was absent from the JSON, is returned as Integer 0.
     */
    public Integer getBidsCount() { return mBidsCount == null ? 0 : mBidsCount; }

    public void setBidsCount(Integer bidsCount) {
        mBidsCount = bidsCount;
    }

    /**
     * Returns an empty string instead of null when first_lot_paid_at was absent.
     */
    public String getFirstLotPaidAt() { return mFirstLotPaidAt == null ? "" : mFirstLotPaidAt; }

    public void setFirstLotPaidAt(String firstLotPaidAt) { mFirstLotPaidAt = firstLotPaidAt; }

    public String getTimezone() { return mTimezone; }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    /**
     * Unlike the count getters, this can return null.
     */
    public Boolean getNeedsBidWarning() { return mNeedsBidWarning; }

    public void setNeedsBidWarning(Boolean needsBidWarning) {
        mNeedsBidWarning = needsBidWarning;
    }

    public boolean getIsAdmin() { return mIsAdmin; }

    public void setIsAdmin(boolean isAdmin) {
        mIsAdmin = isAdmin;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that AbsUser(Parcel) reads back; a field added here must
     * be added at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.createdAt);
        dest.writeString(this.facebookId);
        dest.writeString(this.mId);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.secret);
        dest.writeString(this.invitationCode);
        // writeValue rather than writeLong, so a null count survives the round trip as null.
        dest.writeValue(this.mLotsWonCount);
        dest.writeString(this.phoneNumber);
        dest.writeValue(this.mBidsCount);
        dest.writeString(this.mFirstLotPaidAt);
        dest.writeString(this.mTimezone);
        // The boolean travels as an int: 1 for true, 0 for false.
        dest.writeInt(this.mIsAdmin ? 1 : 0);
    }

    /**
     * Leaves every field at its default: null for the references, false for mIsAdmin.
     */
    public AbsUser() {
    }

    /**
     * Rebuilds fields in the order writeToParcel wrote them; reading one out of place would shift
     * every later value.
     */
    protected AbsUser(Parcel in) {
        this.country = in.readString();
        this.createdAt = in.readString();
        this.facebookId = in.readString();
        this.mId = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.secret = in.readString();
        this.invitationCode = in.readString();
        // readValue returns an Object that is cast back to Long; a null written by writeValue
        // reads back as null.
        this.mLotsWonCount = (Long) in.readValue(Long.class.getClassLoader());
        this.phoneNumber = in.readString();
        this.mBidsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mFirstLotPaidAt = in.readString();
        this.mTimezone = in.readString();
        // Any int other than 1 reads as false.
        this.mIsAdmin = in.readInt() == 1;
    }
}
