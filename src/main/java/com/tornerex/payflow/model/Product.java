/*
 * Carries the purchased product's name, image, seller, estimated delivery text and sizing ratings.
 * Gson fills it from JSON, and it travels as a Parcelable inside PaymentSummary, whose wallet cart
 * uses the name. The nested image and sizing ratings are parcelled as Parcelables and read back
 * with their own class loaders.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.product.SizingRatings;

public class Product implements Parcelable {

	@SerializedName("name")
	private String name;

	@SerializedName("image")
	private Image image;

	@SerializedName("seller")
	private String seller;

	@SerializedName("estimated_delivery")
	private String estimatedDelivery;

	@SerializedName("sizing_ratings")
	private SizingRatings sizingRatings;

	public Product() {}

	public String getName() {
		return name;
	}

	public Image getImage() {
		return image;
	}

	public String getSeller() {
		return seller;
	}

	public SizingRatings getSizingRatings() {
		return sizingRatings;
	}

	public String getEstimatedDelivery() {
		return estimatedDelivery;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor field for field; reordering only one
		// side shifts every later value.
		dest.writeString(this.name);
		dest.writeParcelable(this.image, flags);
		dest.writeString(this.seller);
		dest.writeString(this.estimatedDelivery);
		dest.writeParcelable(this.sizingRatings, flags);
	}

	protected Product(Parcel in) {
		this.name = in.readString();
		this.image = in.readParcelable(Image.class.getClassLoader());
		this.seller = in.readString();
		this.estimatedDelivery = in.readString();
		this.sizingRatings = in.readParcelable(SizingRatings.class.getClassLoader());
	}

	/**
	 * Used by readParcelable in PaymentSummary to rebuild the product.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
