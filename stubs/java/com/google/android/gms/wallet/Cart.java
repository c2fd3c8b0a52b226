// Stand-in for Google Wallet's Cart (play-services-wallet), which is not served by any registry.
// Written from PaymentSummary.createWalletCart (the names are the ones it calls): a() gives the
// Builder; b(currency code), a(total price), a(LineItem) adds an item, a() builds. Nothing reads it back.
package com.google.android.gms.wallet;

public class Cart {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        /**
         * All builder calls ignore their arguments; a() returns an empty Cart.
         */
        public Builder b(String currencyCode) {
            return this;
        }

        public Builder a(String totalPrice) {
            return this;
        }

        public Builder a(LineItem lineItem) {
            return this;
        }

        public Cart a() {
            return new Cart();
        }
    }
}
