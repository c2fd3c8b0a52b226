/*
 * A response object filled by Gson: each field is set from the JSON key in its SerializedName, and
 * the class exposes only getters. A missing key leaves a primitive at zero and an object null; for
 * example, no lot_ids gives a null list, not an empty one.
 */
package com.tornerex.payflow.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to an executed payment. url is the order confirmation page.
 */
public class CompletedPaymentSummary {

	@SerializedName("invoice_id")
	private long invoiceId;

	/**
	 * A float keeps about seven significant digits, so a large total can lose its cents.
	 */
	@SerializedName("total")
	private float total;

	@SerializedName("currency")
	private String currency;

	@SerializedName("lot_ids")
	private List<Long> lotIds;

	@SerializedName("payment_method_type")
	private String paymentMethodType;

	@SerializedName("url")
	private String url;

	public long getInvoiceId() {
		return invoiceId;
	}

	public float getTotal() {
		return total;
	}

	public String getCurrency() {
		return currency;
	}

	public List<Long> getLotIds() {
		return lotIds;
	}

	public String getPaymentMethodType() {
		return paymentMethodType;
	}

	public String getUrl() {
		return url;
	}
}
