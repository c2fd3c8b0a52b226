/*
 * Gson fills the list from the reply's "payment_methods" array; it stays null when that key is
 * absent.
 */
package com.tornerex.payflow.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's stored payment methods, as listed by the server.
 */
public class PaymentMethodsInfo {

	@SerializedName("payment_methods")
	private List<PaymentMethod> paymentMethods;

	public List<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}
}
