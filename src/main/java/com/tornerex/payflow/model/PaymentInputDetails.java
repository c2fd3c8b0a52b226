/*
 * Collects the user's checkout choices in one mutable object: lot and invoice ids, variation,
 * note, nonce, address, stored payment method, expedited shipping and upsells. Screens set fields
 * as the user picks, and request code reads them back through getters, some of which derive values
 * such as an address id or a token. writeToParcel and the Parcel constructor must list the fields
 * in the same order, since a Parcel is read back by position.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user chose during the payment flow. It is sent with the payment summary and payment
 * requests, and kept across recreation as a Parcelable. -1 marks an id that is not chosen.
 */
public class PaymentInputDetails implements Parcelable {

	/**
	 * Unlike variationId and expeditedShippingId, this starts at 0 rather than -1 until set, and
	 * so does invoiceId.
	 */
	private long lotId;

	private long invoiceId;

	private long variationId = -1;

	private String variationName;

	private String note;

	private String nonce;

	private MailingAddress mailingAddress;

	private PaymentMethod paymentMethod;

	private long expeditedShippingId = -1;

	private List<Long> upsellIds = new ArrayList<>();

	public PaymentInputDetails() {}

	public long getLotId() {
		return lotId;
	}

	public void setLotId(long lotId) {
		this.lotId = lotId;
	}

	public long getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(long invoiceId) {
		this.invoiceId = invoiceId;
	}

	public long getVariationId() {
		return variationId;
	}

	public void setVariationId(long variationId) {
		this.variationId = variationId;
	}

	public String getVariationName() {
		return variationName;
	}

	public void setVariationName(String variationName) {
		this.variationName = variationName;
	}

	/**
	 * The chosen variation, as shown on the options button.
	 */
	public String getSelectedOptions() {
		// Reads the same field as getVariationName, so setVariationName also changes what the
		// options button shows.
		return variationName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public MailingAddress getMailingAddress() {
		return mailingAddress;
	}

	public void setMailingAddress(MailingAddress mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	/**
	 * The shipping address is the chosen mailing address.
	 */
	public MailingAddress getShippingAddress() {
		// Both names share one field: setting a shipping address replaces the mailing address, and
		// the reverse.
		return mailingAddress;
	}

	public void setShippingAddress(MailingAddress shippingAddress) {
		this.mailingAddress = shippingAddress;
	}

	public long getMailingAddressId() {
		// Gives -1 when no address is chosen or the chosen one has no id; otherwise the address's
		// Long id is unboxed.
		return mailingAddress == null || mailingAddress.getId() == null ? -1 : mailingAddress.getId();
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * The chosen stored payment method's token, or null when none is chosen.
	 */
	public String getToken() {
		return paymentMethod == null ? null : paymentMethod.getToken();
	}

	public long getExpeditedShippingId() {
		return expeditedShippingId;
	}

	public void setExpeditedShippingId(long expeditedShippingId) {
		this.expeditedShippingId = expeditedShippingId;
	}

	public List<Long> getUpsellIds() {
		// The live list, not a copy: changes made through it change this object.
		return upsellIds;
	}

	public void addUpsellId(long upsellId) {
		// Duplicates are kept, so adding the same id twice stores two entries, and one
		// removeUpsellId call takes out only one of them.
		upsellIds.add(upsellId);
	}

	public void removeUpsellId(long upsellId) {
		// Long.valueOf boxes the id so List.remove(Object) runs, removing the first equal entry;
		// an id that is absent changes nothing.
		upsellIds.remove(Long.valueOf(upsellId));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back by position in the Parcel constructor.
		dest.writeLong(this.lotId);
		dest.writeLong(this.invoiceId);
		dest.writeLong(this.variationId);
		dest.writeString(this.variationName);
		dest.writeString(this.note);
		dest.writeString(this.nonce);
		dest.writeParcelable(this.mailingAddress, flags);
		dest.writeParcelable(this.paymentMethod, flags);
		dest.writeLong(this.expeditedShippingId);
		dest.writeList(this.upsellIds);
	}

	protected PaymentInputDetails(Parcel in) {
		this.lotId = in.readLong();
		this.invoiceId = in.readLong();
		this.variationId = in.readLong();
		this.variationName = in.readString();
		this.note = in.readString();
		this.nonce = in.readString();
		this.mailingAddress = in.readParcelable(MailingAddress.class.getClassLoader());
		this.paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
		this.expeditedShippingId = in.readLong();
		// The field initializer has already made an empty list, so readList fills it in place;
		// Long's loader is enough for boxed longs.
		in.readList(this.upsellIds, Long.class.getClassLoader());
	}

	public static final Parcelable.Creator<PaymentInputDetails> CREATOR = new Parcelable.Creator<PaymentInputDetails>() {
		@Override
		public PaymentInputDetails createFromParcel(Parcel source) {
			return new PaymentInputDetails(source);
		}

		@Override
		public PaymentInputDetails[] newArray(int size) {
			return new PaymentInputDetails[size];
		}
	};
}
