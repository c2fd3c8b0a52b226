/*
 * Wraps the single string payload of a health request so it can cross a Parcel; writeToParcel and
 * the private Parcel constructor write and read that one string.
 */
package com.tornerex.services.rest.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthRequestResponse implements Parcelable {

    /**
     * May be null, since Parcel string writes and reads carry null through.
     */
    private final String payload;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payload);
    }

    public HealthRequestResponse(String payload) {
        this.payload = payload;
    }

    private HealthRequestResponse(Parcel in) {
        payload = in.readString();
    }

    public static final Parcelable.Creator<HealthRequestResponse> CREATOR = new Parcelable.Creator<HealthRequestResponse>() {
        @Override
        public HealthRequestResponse createFromParcel(Parcel in) {
            return new HealthRequestResponse(in);
        }

        @Override
        public HealthRequestResponse[] newArray(int size) {
            return new HealthRequestResponse[size];
        }
    };
}
