/*
 * Models one product variation as a numeric id and a name, read from JSON by Gson and parcelled as
 * the id, then the name, in that fixed order.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A model class that represents a "variation" related information
 */

public class Variation implements Parcelable {

	/**
	 * Primitive, so JSON without "id" leaves it at 0 rather than null.
	 */
	@SerializedName("id")
	private long variationId;

	@SerializedName("name")
	private String name;

	public Variation() {}

	public long getVariationId() {
		return variationId;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.variationId);
		dest.writeString(this.name);
	}

	protected Variation(Parcel in) {
		this.variationId = in.readLong();
		this.name = in.readString();
	}

	/**
	 * PaymentSummary rebuilds its variation list through this creator.
	 */
	public static final Parcelable.Creator<Variation> CREATOR = new Parcelable.Creator<Variation>() {
		@Override
		public Variation createFromParcel(Parcel source) {
			return new Variation(source);
		}

		@Override
		public Variation[] newArray(int size) {
			return new Variation[size];
		}
	};
}
