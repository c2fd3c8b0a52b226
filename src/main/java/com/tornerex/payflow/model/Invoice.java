/*
 * An invoice filled by Gson that is also Parcelable, so it can be passed between payment screens.
 * Gson sets every field except type, which is transient and so skipped. Callers mark buy-now
 * invoices with setType and test them with isBuyNow. The Parcel write and read cover all nine
 * fields, type included, so the mark survives being passed between screens.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An unpaid invoice of the user, or the invoice a buy now creates. type has no JSON key: the
 * client sets TYPE_BUY_NOW on the invoice a buy now returns.
 */
public class Invoice implements Parcelable {

	public static final String TYPE_BUY_NOW = "buy_now";

	@SerializedName("id")
	private String id;

	@SerializedName("lot_id")
	private String lotId;

	@SerializedName("title")
	private String title;

	@SerializedName("description")
	private String description;

	@SerializedName("image_url")
	private String imageUrl;

	@SerializedName("price")
	private String price;

	@SerializedName("timestamp")
	private long timestamp;

	@SerializedName("dialog")
	private String dialog;

	/**
	 * transient keeps Gson from reading or writing it, but writeToParcel still carries it.
	 */
	private transient String type;

	public Invoice() {}

	public String getId() {
		return id;
	}

	/**
	 * Returns the same value as getId.
	 */
	public String getInvoiceId() {
		return id;
	}

	public String getLotId() {
		return lotId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The amount as a number string, for example "12.5".
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public String getDialog() {
		return dialog;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isBuyNow() {
		// The constant comes first, so a null type gives false instead of throwing.
		return TYPE_BUY_NOW.equals(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back by position in the Parcel constructor.
		dest.writeString(this.id);
		dest.writeString(this.lotId);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.imageUrl);
		dest.writeString(this.price);
		// The timestamp is written as a long between the strings, and the constructor must read it
		// at the same position.
		dest.writeLong(this.timestamp);
		dest.writeString(this.dialog);
		dest.writeString(this.type);
	}

	protected Invoice(Parcel in) {
		this.id = in.readString();
		this.lotId = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.imageUrl = in.readString();
		this.price = in.readString();
		// Reads in exactly the order written; any mismatch shifts every field after it.
		this.timestamp = in.readLong();
		this.dialog = in.readString();
		this.type = in.readString();
	}

	public static final Parcelable.Creator<Invoice> CREATOR = new Parcelable.Creator<Invoice>() {
		@Override
		public Invoice createFromParcel(Parcel source) {
			return new Invoice(source);
		}

		@Override
		public Invoice[] newArray(int size) {
			return new Invoice[size];
		}
	};
}
