/*
 * An Upsell subclass that adds no fields. Its own CREATOR and Parcel constructor let it be rebuilt
 * as this type rather than as Upsell, and super(in) reuses Upsell's field reading.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The expedited shipping offer of a payment summary. It is shown as the last upsell, but only one
 * can be chosen, by its id.
 */
public class ExpeditedShipping extends Upsell {

	/**
	 * The no-argument constructor Gson uses when it builds one from JSON.
	 */
	public ExpeditedShipping() {}

	protected ExpeditedShipping(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<ExpeditedShipping> CREATOR = new Parcelable.Creator<ExpeditedShipping>() {
		@Override
		public ExpeditedShipping createFromParcel(Parcel source) {
			return new ExpeditedShipping(source);
		}

		@Override
		public ExpeditedShipping[] newArray(int size) {
			return new ExpeditedShipping[size];
		}
	};
}
