/*
 * A Parcelable value object of three strings, so it can travel in an Intent or Bundle between
 * screens. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bid the server wants confirmed before it is placed: the text to show, and the lot and amount
 * to send again with confirmation.
 */
public class BidConfirmation implements Parcelable {

    /**
     * Parcelable requires exactly this name; Android looks it up by reflection when it rebuilds
     * the object.
     */
    public static final Parcelable.Creator<BidConfirmation> CREATOR = new Parcelable.Creator<BidConfirmation>() {
        @Override
        public BidConfirmation createFromParcel(Parcel source) {
            return new BidConfirmation(source);
        }

        @Override
        public BidConfirmation[] newArray(int size) {
            return new BidConfirmation[size];
        }
    };

    private String confirmation;

    private String lotId;

    private String amount;

    public BidConfirmation(String confirmation, String lotId, String amount) {
        this.confirmation = confirmation;
        this.lotId = lotId;
        this.amount = amount;
    }

    /**
     * Reads in the order writeToParcel writes: confirmation, lotId, amount. Since all three are
     * strings, reordering only one side would swap values without any error.
     */
    protected BidConfirmation(Parcel in) {
        this.confirmation = in.readString();
        this.lotId = in.readString();
        this.amount = in.readString();
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getLotId() {
        return lotId;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so it reports no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.confirmation);
        dest.writeString(this.lotId);
        dest.writeString(this.amount);
    }
}
