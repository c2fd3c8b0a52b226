/*
 * A keyed, labelled set of FacetValue options plus a free_form flag, filled by Gson from JSON and
 * moved between Android components as a Parcel. There are no setters; the getters return the
 * fields as stored, so the values list is shared with the caller rather than copied.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Facet implements Parcelable {

    public static final Parcelable.Creator<Facet> CREATOR = new Parcelable.Creator<Facet>() {
        @Override
        public Facet createFromParcel(Parcel source) {
            return new Facet(source);
        }

        @Override
        public Facet[] newArray(int size) {
            return new Facet[size];
        }
    };

    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "text")
    private String text;

    @SerializedName(value = "values")
    private List<FacetValue> values;

    @SerializedName(value = "free_form")
    private boolean freeForm;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(text);
        dest.writeTypedList(values);
        // The flag goes last and as an int, 1 for true and 0 for false, matching the read order in
        // the constructor.
        dest.writeInt(freeForm ? 1 : 0);
    }

    /**
     * Reads key, text, values and freeForm in the order writeToParcel wrote them; values starts
     * empty and readTypedList fills it, each entry rebuilt by FacetValue.CREATOR.
     */
    public Facet(Parcel in) {
        key = in.readString();
        text = in.readString();
        values = new ArrayList<>();
        in.readTypedList(values, FacetValue.CREATOR);
        freeForm = in.readInt() == 1;
    }

    public boolean getFreeForm() {
        return freeForm;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public List<FacetValue> getValues() {
        return values;
    }
}
