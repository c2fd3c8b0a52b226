/*
 * Holds a page of alerts split into titled groups of lots, plus a total count. Gson fills it from
 * the JSON keys "groups" and "total", and Parcelable lets it be passed between Android components.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 * AlertGroup follows the same pattern with its title and lots, and each lot is handled through
 * Lot.CREATOR.
 */
package com.tornerex.models.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Lot;

import java.util.List;

public class GroupedAlertList implements Parcelable {

    @SerializedName("groups")
    private List<AlertGroup> groups;
    @SerializedName("total")
    private int total;

    public List<AlertGroup> getGroups() {
        return groups;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The group list is written before the int, and the Parcel constructor reads them back in
        // that order; swapping either side alone makes total read from list bytes.
        dest.writeTypedList(groups);
        dest.writeInt(total);
    }

    protected GroupedAlertList(Parcel p) {
        // Each group is rebuilt through AlertGroup.CREATOR, so the nested class's writeToParcel
        // and Parcel constructor must stay in step for this list to decode.
        groups = p.createTypedArrayList(AlertGroup.CREATOR);
        total = p.readInt();
    }

    public GroupedAlertList() {
    }

    public static final Creator<GroupedAlertList> CREATOR = new Creator<GroupedAlertList>() {
        @Override
        public GroupedAlertList createFromParcel(Parcel source) {
            return new GroupedAlertList(source);
        }

        @Override
        public GroupedAlertList[] newArray(int size) {
            return new GroupedAlertList[size];
        }
    };

    public static class AlertGroup implements Parcelable {
        @SerializedName("lots")
        private List<Lot> lots;
        @SerializedName("title")
        private String title;

        public List<Lot> getLots() {
            return lots;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Title goes first and lots second, which matches the order the Parcel constructor
            // below reads them.
            dest.writeString(title);
            dest.writeTypedList(lots);
        }

        protected AlertGroup(Parcel p) {
            title = p.readString();
            lots = p.createTypedArrayList(Lot.CREATOR);
        }

        public AlertGroup() {
        }

        public static final Creator<AlertGroup> CREATOR = new Creator<AlertGroup>() {
            @Override
            public AlertGroup createFromParcel(Parcel source) {
                return new AlertGroup(source);
            }

            @Override
            public AlertGroup[] newArray(int size) {
                return new AlertGroup[size];
            }
        };
    }

}
