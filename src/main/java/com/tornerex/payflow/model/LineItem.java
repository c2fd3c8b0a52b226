/*
 * Carries one row of a pricing summary, filled by Gson from the "type", "description" and "value"
 * keys and passed between Android components as a Parcelable. Every field is a String, value
 * included, so amounts stay as the server wrote them; CREATOR rebuilds a row through the protected
 * Parcel constructor.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the pricing summary. The row of type "total" is the amount to pay.
 */
public class LineItem implements Parcelable {

	@SerializedName("type")
	private String type;

	@SerializedName("description")
	private String description;

	@SerializedName("value")
	private String value;

	/**
	 * Gson and other callers start from this empty row; every field stays null until
	 * deserialization sets it.
	 */
	public LineItem() {}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back by position in the Parcel constructor: type, description, value.
		dest.writeString(this.type);
		dest.writeString(this.description);
		dest.writeString(this.value);
	}

	protected LineItem(Parcel in) {
		this.type = in.readString();
		this.description = in.readString();
		this.value = in.readString();
	}

	public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
		@Override
		public LineItem createFromParcel(Parcel source) {
			return new LineItem(source);
		}

		@Override
		public LineItem[] newArray(int size) {
			return new LineItem[size];
		}
	};
}
