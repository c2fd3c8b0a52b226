/*
 * Holds one stored payment method as Gson reads it from the server: token, description, type, card
 * type and whether it is selected. Identity rests on the token alone. The object also crosses
 * components as a Parcelable, written and read in the same field order.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A stored payment method of the user. The server knows it by its token.
 */
public class PaymentMethod implements Parcelable {

	@SerializedName("token")
	private String token;

	@SerializedName("description")
	private String description;

	@SerializedName("type")
	private String type;

	@SerializedName("card_type")
	private String cardType;

	@SerializedName("selected")
	private boolean selected;

	public PaymentMethod() {}

	public String getToken() {
		return token;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getCardType() {
		return cardType;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean equals(Object o) {
		// Only tokens are compared: two instances with the same token but a different description
		// or selection are equal, and two with null tokens are equal too.
		if (this == o) return true;
		if (!(o instanceof PaymentMethod)) return false;

		String otherToken = ((PaymentMethod) o).token;
		return token != null ? token.equals(otherToken) : otherToken == null;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null token hashes to 0, so all methods without a token share one
		// bucket.
		return token != null ? token.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back by position in the Parcel constructor.
		dest.writeString(this.token);
		dest.writeString(this.description);
		dest.writeString(this.type);
		dest.writeString(this.cardType);
		// The boolean travels as an int, 1 for true, and the constructor reads only 1 as true.
		dest.writeInt(this.selected ? 1 : 0);
	}

	protected PaymentMethod(Parcel in) {
		this.token = in.readString();
		this.description = in.readString();
		this.type = in.readString();
		this.cardType = in.readString();
		this.selected = in.readInt() == 1;
	}

	public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
		@Override
		public PaymentMethod createFromParcel(Parcel source) {
			return new PaymentMethod(source);
		}

		@Override
		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
	};
}
