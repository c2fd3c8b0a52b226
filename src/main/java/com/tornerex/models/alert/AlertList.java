package com.tornerex.models.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

/**
 * Parcelable form of an alerts response that Gson fills from the "lots" and "total" keys. Any key
 * missing from the JSON leaves lots null or total 0.
 */
public class AlertList implements Parcelable {
    @SerializedName("lots")
    private List<Lot> lots;
    @SerializedName("total")
    private int total;

    public int getTotal() {
        return total;
    }

    public List<Lot> getLots() {
        return lots;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: lots first, then total.
        // A null list is written as a null marker and is read back as null.
        dest.writeTypedList(lots);
        dest.writeInt(total);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Reordering either side shifts every
     * later read.
     */
    protected AlertList(Parcel p) {
        lots = p.createTypedArrayList(Lot.CREATOR);
        total = p.readInt();
    }

    public AlertList() {
    }

    public static final Creator<AlertList> CREATOR = new Creator<AlertList>() {
        @Override
        public AlertList createFromParcel(Parcel source) {
            return new AlertList(source);
        }

        @Override
        public AlertList[] newArray(int size) {
            return new AlertList[size];
        }
    };
}
