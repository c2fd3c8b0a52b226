/*
 * A named group of settings rows, bound from JSON by Gson and passed between components as a
 * Parcelable. Besides its own getters, it offers row-like methods: getTitle returns the section
 * name, and action, url, identifier, count and unseen return fixed null or zero values. This lets
 * code read a section the same way it reads a SettingsRow.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SettingsSection implements Parcelable {

    @SerializedName("section")
    private String section;

    @SerializedName("rows")
    private List<SettingsRow> rows;

    public String getSection() {
        return section;
    }

    public List<SettingsRow> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints the section name between dashes, then each row's toString on its own line.
        builder.append("-- ").append(getSection()).append(" --");
        for (SettingsRow row : getRows()) {
            builder.append("\n").append(row.toString());
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.section);
        dest.writeTypedList(this.rows);
    }

    private SettingsSection(Parcel in) {
        this.section = in.readString();
        // rows has no initialiser, so it is always null at this point, and a new list is made for
        // readTypedList to fill.
        if (this.rows == null) {
            this.rows = new ArrayList<>();
        }
        in.readTypedList(this.rows, SettingsRow.CREATOR);
    }

    public static final Parcelable.Creator<SettingsSection> CREATOR = new Parcelable.Creator<SettingsSection>() {
        @Override
        public SettingsSection createFromParcel(Parcel source) {
            return new SettingsSection(source);
        }

        @Override
        public SettingsSection[] newArray(int size) {
            return new SettingsSection[size];
        }
    };

    public String getTitle() {
        return section;
    }

    public String getAction() {
        return null;
    }

    public String getUrl() {
        return null;
    }

    public String getIdentifier() {
        return null;
    }

    public int getCount() {
        return 0;
    }

    public int getUnseen() {
        return 0;
    }

    /**
     * Does nothing, because a section keeps no unseen count and getUnseen always returns 0.
     */
    public void clearUnseen() {
    }

}
