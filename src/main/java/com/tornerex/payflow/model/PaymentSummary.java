/*
 * Holds the checkout data for one product purchase: Gson fills it from JSON by the serialized
 * names, and it is passed between Android components as a Parcelable. The selected payment method
 * and the default shipping address are found by scanning their lists for the first flagged entry.
 * The PayPal map supplies the total and currency code, which createWalletCart also uses.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wallet.Cart;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class containing information about a product being purchased
 */
public class PaymentSummary implements Parcelable {

	@SerializedName("token")
	private String token;

	@SerializedName("product")
	private Product product;

	@SerializedName("pricing")
	private List<LineItem> lineItems;

	@SerializedName("variations")
	private List<Variation> variations;

	@SerializedName("upsells")
	private List<Upsell> upsells;

	@SerializedName("shipping_addresses")
	private List<MailingAddress> shippingAddresses;

	@SerializedName("expedited_shipping")
	private ExpeditedShipping expeditedShipping;

	@SerializedName("payment_methods")
	private List<PaymentMethod> paymentMethods;

	@SerializedName("prompt")
	private String prompt;

	/**
	 * Boxed, so a missing JSON value stays null; getLotId, getInvoiceId and the parcel all turn
	 * null into 0.
	 */
	@SerializedName("lot_id")
	private Long lotId;

	@SerializedName("invoice_id")
	private Long invoiceId;

	/**
	 * Read under the keys "total" and "currency_code". Gson leaves it null when the JSON has no
	 * "paypal" object, so getTotal and getCurrencyCode need it set first.
	 */
	@SerializedName("paypal")
	private Map<String, String> paypalInfo;

	@SerializedName("supported_payment_methods")
	List<String> supportedPaymentMethods;

	public PaymentSummary() {}

	public String getTrackingId() {
		return token;
	}

	public Product getProduct() {
		return product;
	}

	public List<LineItem> getLineItems() {
		return lineItems;
	}

	public String getPrompt() {
		return prompt;
	}

	public List<Variation> getVariations() {
		return variations;
	}

	public List<Upsell> getUpsells() {
		return upsells;
	}

	public ExpeditedShipping getExpeditedShipping() {
		return expeditedShipping;
	}

	public List<PaymentMethod> getPaymentMethods() {
		// Creates and stores an empty list on first access, so callers get a non-null list that
		// stays attached to this object.
		if (paymentMethods == null) {
			paymentMethods = new ArrayList<>();
		}
		return paymentMethods;
	}

	public List<MailingAddress> getShippingAddresses() {
		return shippingAddresses;
	}

	public long getLotId() {
		return lotId == null ? 0 : lotId;
	}

	public long getInvoiceId() {
		return invoiceId == null ? 0 : invoiceId;
	}

	public String getTotal() {
		return paypalInfo.get("total");
	}

	public String getCurrencyCode() {
		return paypalInfo.get("currency_code");
	}

	public PaymentMethod getSelectedPaymentMethod() {
		// Returns the first selected method, or null when the list is null, empty or has none
		// selected.
		if (paymentMethods != null && !paymentMethods.isEmpty()) {
			for (PaymentMethod paymentMethod : paymentMethods) {
				if (paymentMethod.isSelected()) {
					return paymentMethod;
				}
			}
		}
		return null;
	}

	public MailingAddress getDefaultShippingAddress() {
		// Same first-match scan, on the isDefault flag.
		if (shippingAddresses != null && !shippingAddresses.isEmpty()) {
			for (MailingAddress shippingAdress : shippingAddresses) {
				if (shippingAdress.isDefault()) {
					return shippingAdress;
				}
			}
		}
		return null;
	}

	public Cart createWalletCart() {
		// Needs getProduct() and the PayPal map to be set: the cart gets the currency code and
		// total, plus one wallet line item built from the product name, the currency, the total
		// twice and "1".
		final Cart.Builder cartBuilder = Cart.a();
		cartBuilder.b(getCurrencyCode()).a(getTotal());

		cartBuilder.a(com.google.android.gms.wallet.LineItem.a()
				.a(getProduct().getName())
				.e(getCurrencyCode())
				.d(getTotal())
				.c(getTotal())
				.b("1").a());

		return cartBuilder.a();
	}

	public boolean hasPaypal() {
		// Needs supportedPaymentMethods to be non-null; the match on "paypal" is exact and
		// case-sensitive.
		return supportedPaymentMethods.contains("paypal");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write sequence is the parcel format the constructor reads back, so a field added or
		// moved here must change there too.
		dest.writeParcelable(this.product, flags);
		dest.writeTypedList(this.lineItems);
		dest.writeString(this.prompt);
		dest.writeTypedList(this.variations);
		dest.writeTypedList(this.upsells);
		dest.writeParcelable(this.expeditedShipping, flags);
		dest.writeTypedList(this.paymentMethods);
		dest.writeStringList(this.supportedPaymentMethods);
		dest.writeTypedList(this.shippingAddresses);
		dest.writeLong(lotId == null ? 0l : lotId);
		dest.writeLong(invoiceId == null ? 0l : invoiceId);
		dest.writeString(this.token);
		// Written as a count followed by key/value pairs. A null map writes count 0 and is read
		// back as an empty map, so getTotal then returns null instead of failing.
		dest.writeInt(paypalInfo != null ? paypalInfo.size() : 0);
		if (paypalInfo != null) {
			for (Map.Entry<String, String> entry : paypalInfo.entrySet()) {
				dest.writeString(entry.getKey());
				dest.writeString(entry.getValue());
			}
		}
	}

	protected PaymentSummary(Parcel in) {
		this.product = in.readParcelable(Product.class.getClassLoader());
		this.lineItems = in.createTypedArrayList(LineItem.CREATOR);
		this.prompt = in.readString();
		this.variations = in.createTypedArrayList(Variation.CREATOR);
		this.upsells = in.createTypedArrayList(Upsell.CREATOR);
		this.expeditedShipping = in.readParcelable(ExpeditedShipping.class.getClassLoader());
		this.paymentMethods = in.createTypedArrayList(PaymentMethod.CREATOR);
		this.supportedPaymentMethods = in.createStringArrayList();
		this.shippingAddresses = in.createTypedArrayList(MailingAddress.CREATOR);
		lotId = in.readLong();
		invoiceId = in.readLong();
		token = in.readString();
		int size = in.readInt();
		paypalInfo = new HashMap<>(size);
		for (int i = 0; i < size; i += 1) {
			paypalInfo.put(in.readString(), in.readString());
		}
	}

	public static final Parcelable.Creator<PaymentSummary> CREATOR = new Parcelable.Creator<PaymentSummary>() {
		@Override
		public PaymentSummary createFromParcel(Parcel source) {
			return new PaymentSummary(source);
		}

		@Override
		public PaymentSummary[] newArray(int size) {
			return new PaymentSummary[size];
		}
	};
}
