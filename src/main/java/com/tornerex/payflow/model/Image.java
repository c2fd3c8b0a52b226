/*
 * A Parcelable holder of a single url string, filled by Gson. writeToParcel writes the string, the
 * Parcel constructor reads it back, and CREATOR is what Android uses to rebuild the object.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The product image of a payment summary
 */
public class Image implements Parcelable {

	@SerializedName("url")
	private String url;

	/**
	 * Gson uses this no-argument constructor, so url stays null when the JSON has none.
	 */
	public Image() {}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
	}

	protected Image(Parcel in) {
		this.url = in.readString();
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel source) {
			return new Image(source);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
