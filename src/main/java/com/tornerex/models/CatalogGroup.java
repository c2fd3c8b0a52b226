/*
 * Named group of CatalogGroupItem entries with an expandable flag, read from JSON by Gson and
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor keep the
 * same order: name, expandable flag as 1 or 0, then the typed item list.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CatalogGroup implements Parcelable {

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CatalogGroup> CREATOR = new Parcelable.Creator<CatalogGroup>() {
        @Override
        public CatalogGroup createFromParcel(Parcel source) {
            return new CatalogGroup(source);
        }

        @Override
        public CatalogGroup[] newArray(int size) {
            return new CatalogGroup[size];
        }
    };

    @SerializedName(value = "name")
    protected String mName;

    @SerializedName(value = "expandable")
    protected boolean mExpandable;

    @SerializedName(value = "catalogs")
    protected List<CatalogGroupItem> mCatalogs;

    public String getName() {
        return mName;
    }

    public List<CatalogGroupItem> getCatalogs() {
        return mCatalogs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mExpandable ? 1 : 0);
        dest.writeTypedList(mCatalogs);
    }

    /**
     * Creates the list that readTypedList fills in place, rebuilding each entry with
     * CatalogGroupItem.CREATOR.
     */
    public CatalogGroup(Parcel in) {
        mName = in.readString();
        mExpandable = in.readInt() == 1;
        mCatalogs = new ArrayList<>();
        in.readTypedList(mCatalogs, CatalogGroupItem.CREATOR);
    }
}
