/*
 * Pairs an Android Pay MaskedWallet with the MailingAddress taken from it, so both travel together
 * as one Parcelable. The getters hand back the very objects given to the constructor, and the
 * parcel writes each one as a nested Parcelable.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wallet.MaskedWallet;

/**
 * A mailing address taken from an Android Pay masked wallet, kept together with that wallet while
 * the address is stored on the server.
 */
public class MaskedWalletMailingAddress implements Parcelable {

	private MaskedWallet maskedWallet;

	private MailingAddress mailingAddress;

	public MaskedWalletMailingAddress(MaskedWallet maskedWallet, MailingAddress mailingAddress) {
		this.maskedWallet = maskedWallet;
		this.mailingAddress = mailingAddress;
	}

	public MaskedWallet getMaskedWallet() {
		return maskedWallet;
	}

	public MailingAddress getMailingAddress() {
		return mailingAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: the Parcel constructor reads the wallet first, then the address. A null
		// field is written as a null marker and reads back as null.
		dest.writeParcelable(this.maskedWallet, flags);
		dest.writeParcelable(this.mailingAddress, flags);
	}

	protected MaskedWalletMailingAddress(Parcel in) {
		// Each read uses its own class's loader, so the nested type can be found while
		// unmarshalling.
		this.maskedWallet = in.readParcelable(MaskedWallet.class.getClassLoader());
		this.mailingAddress = in.readParcelable(MailingAddress.class.getClassLoader());
	}

	public static final Parcelable.Creator<MaskedWalletMailingAddress> CREATOR = new Parcelable.Creator<MaskedWalletMailingAddress>() {
		@Override
		public MaskedWalletMailingAddress createFromParcel(Parcel source) {
			return new MaskedWalletMailingAddress(source);
		}

		@Override
		public MaskedWalletMailingAddress[] newArray(int size) {
			return new MaskedWalletMailingAddress[size];
		}
	};
}
