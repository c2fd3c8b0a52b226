// Stand-in for Google Wallet's MaskedWalletRequest (play-services-wallet), which is not served by any
// registry. Written from PaymentFlowActivity.requestMaskedWallet: a() gives the Builder; c(merchant
// name), a(tokenization parameters), b(currency code), a(estimated total), b(card networks),
// a(Cart), b(shipping address required), then a() builds.
package com.google.android.gms.wallet;

import java.util.Collection;

public class MaskedWalletRequest {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Each setter ignores its argument, so the built request holds none of the merchant,
         * price, cart or shipping settings.
         */
        public Builder c(String merchantName) {
            return this;
        }

        public Builder a(PaymentMethodTokenizationParameters parameters) {
            return this;
        }

        public Builder b(String currencyCode) {
            return this;
        }

        public Builder a(String estimatedTotalPrice) {
            return this;
        }

        public Builder b(Collection<Integer> cardNetworks) {
            return this;
        }

        public Builder a(Cart cart) {
            return this;
        }

        public Builder b(boolean shippingAddressRequired) {
            return this;
        }

        public MaskedWalletRequest a() {
            return new MaskedWalletRequest();
        }
    }
}
