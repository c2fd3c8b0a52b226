/*
 * A time zone entry made of an id and a display string, bound from JSON by Gson and Parcelable.
 * The public constructor starts both fields as empty strings, so a key missing from the JSON
 * leaves "" rather than null. The parcel writes id and then display and reads them back in that
 * same order.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TimeZone implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("display")
    private String display;

    public TimeZone() {
        id = "";
        display = "";
    }

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(display);
    }

    private TimeZone(Parcel in) {
        id = in.readString();
        display = in.readString();
    }

    public static final Parcelable.Creator<TimeZone> CREATOR = new Parcelable.Creator<TimeZone>() {
        @Override
        public TimeZone createFromParcel(Parcel source) {
            return new TimeZone(source);
        }

        @Override
        public TimeZone[] newArray(int size) {
            return new TimeZone[size];
        }
    };
}
