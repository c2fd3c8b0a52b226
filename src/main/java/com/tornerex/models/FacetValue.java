/*
 * One option of a Facet: a count, a key and display text, filled by Gson from JSON and carried
 * through Parcels inside the Facet's typed list. With no setters, the fields change only through
 * Gson or a Parcel read.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FacetValue implements Parcelable {

    public static final Parcelable.Creator<FacetValue> CREATOR = new Parcelable.Creator<FacetValue>() {
        @Override
        public FacetValue createFromParcel(Parcel source) {
            return new FacetValue(source);
        }

        @Override
        public FacetValue[] newArray(int size) {
            return new FacetValue[size];
        }
    };

    @SerializedName(value = "count")
    private int count;

    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "text")
    private String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(key);
        dest.writeString(text);
    }

    /**
     * Must read count, key and text in exactly the order writeToParcel writes them, since a Parcel
     * carries no field names.
     */
    public FacetValue(Parcel in) {
        count = in.readInt();
        key = in.readString();
        text = in.readString();
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
