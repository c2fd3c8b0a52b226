/*
 * Models one upsell as a numeric id and a description, read from JSON by Gson and parcelled as the
 * id, then the description, in that fixed order.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A model class that represents a "upsell" related information
 */

public class Upsell implements Parcelable {

	/**
	 * Primitive, so JSON without "id" leaves it at 0 rather than null.
	 */
	@SerializedName("id")
	private long upsellId;

	@SerializedName("description")
	private String description;

	public Upsell() {}

	public long getUpsellId() {
		return upsellId;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.upsellId);
		dest.writeString(this.description);
	}

	protected Upsell(Parcel in) {
		this.upsellId = in.readLong();
		this.description = in.readString();
	}

	/**
	 * PaymentSummary rebuilds its upsell list through this creator.
	 */
	public static final Parcelable.Creator<Upsell> CREATOR = new Parcelable.Creator<Upsell>() {
		@Override
		public Upsell createFromParcel(Parcel source) {
			return new Upsell(source);
		}

		@Override
		public Upsell[] newArray(int size) {
			return new Upsell[size];
		}
	};
}
