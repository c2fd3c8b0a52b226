// Stand-in for Google Wallet's LineItem (play-services-wallet), which is not served by any registry.
// Written from PaymentSummary.createWalletCart: a() gives the Builder; a(description),
// e(currency code), d(total price), c(unit price), b(quantity), then a() builds.
package com.google.android.gms.wallet;

public class LineItem {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Every setter ignores its value, so the built item is empty.
         */
        public Builder a(String description) {
            return this;
        }

        public Builder e(String currencyCode) {
            return this;
        }

        public Builder d(String totalPrice) {
            return this;
        }

        public Builder c(String unitPrice) {
            return this;
        }

        public Builder b(String quantity) {
            return this;
        }

        public LineItem a() {
            return new LineItem();
        }
    }
}
