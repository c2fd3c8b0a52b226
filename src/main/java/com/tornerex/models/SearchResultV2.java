/*
 * A search response as Gson binds it from JSON: facets, matching lots, a total count and a text
 * string. Getters expose each part, and the class can be passed between Android components as a
 * Parcelable. The parcel is written and read in one fixed order (facets, lots, total, text), and
 * both sides must stay in step.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResultV2 implements Parcelable {

    @SerializedName("facets")
    private ArrayList<Facet> facets;
    @SerializedName("lots")
    private ArrayList<Lot> lots;
    @SerializedName("total")
    private Integer total;
    @SerializedName("text")
    private String text;

    /**
     * No-argument constructor that Gson can use when it builds instances from JSON.
     */
    public SearchResultV2() {

    }

    public ArrayList<Facet> getFacets() {
        return facets;
    }

    public ArrayList<Lot> getLots() {
        return lots;
    }

    public Integer getTotal() {
        return total;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.facets);
        dest.writeTypedList(this.lots);
        // writeValue keeps a null total, and readValue returns it as null rather than as zero.
        dest.writeValue(this.total);
        dest.writeString(this.text);
    }

    protected SearchResultV2(Parcel in) {
        // Must read in exactly the order writeToParcel wrote: facets, lots, total, then text.
        this.facets = in.createTypedArrayList(Facet.CREATOR);
        this.lots = in.createTypedArrayList(Lot.CREATOR);
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.text = in.readString();
    }

    public static final Parcelable.Creator<SearchResultV2> CREATOR = new Parcelable.Creator<SearchResultV2>() {
        @Override
        public SearchResultV2 createFromParcel(Parcel source) {
            return new SearchResultV2(source);
        }

        @Override
        public SearchResultV2[] newArray(int size) {
            return new SearchResultV2[size];
        }
    };
}
