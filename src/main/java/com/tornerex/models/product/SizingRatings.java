/*
 * Holds sizing-feedback counts and percentages for small, right and large buckets. Gson fills the
 * fields from their serialized names, and the object passes between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, three ints
 * then three floats, or values land in the wrong fields.
 */
package com.tornerex.models.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SizingRatings implements Parcelable {
    @SerializedName("small_count")
    private int smallCount;

    @SerializedName("right_count")
    private int rightCount;

    @SerializedName("large_count")
    private int largeCount;

    @SerializedName("small_percent")
    private float smallPercent;

    @SerializedName("right_percent")
    private float rightPercent;

    @SerializedName("large_percent")
    private float largePercent;

    public int getSmallCount() {
        return smallCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getLargeCount() {
        return largeCount;
    }

    public float getSmallPercent() {
        return smallPercent;
    }

    public float getRightPercent() {
        return rightPercent;
    }

    public float getLargePercent() {
        return largePercent;
    }

    /**
     * Summed from the three counts rather than stored: 3 small, 10 right and 2 large give 15. The
     * percentage fields are separate and are not checked against these counts.
     */
    public int getTotalCount() {
        return smallCount + rightCount + largeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.smallCount);
        dest.writeInt(this.rightCount);
        dest.writeInt(this.largeCount);
        dest.writeFloat(this.smallPercent);
        dest.writeFloat(this.rightPercent);
        dest.writeFloat(this.largePercent);
    }

    public static final Parcelable.Creator<SizingRatings> CREATOR = new Parcelable.Creator<SizingRatings>() {
        @Override
        public SizingRatings createFromParcel(Parcel source) {
            return new SizingRatings(source);
        }

        @Override
        public SizingRatings[] newArray(int size) {
            return new SizingRatings[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. CREATOR calls this when unparceling.
     */
    protected SizingRatings(Parcel in) {
        this.smallCount = in.readInt();
        this.rightCount = in.readInt();
        this.largeCount = in.readInt();
        this.smallPercent = in.readFloat();
        this.rightPercent = in.readFloat();
        this.largePercent = in.readFloat();
    }

    public SizingRatings() {
    }
}
