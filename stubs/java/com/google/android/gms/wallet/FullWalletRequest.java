// Stand-in for Google Wallet's FullWalletRequest (play-services-wallet), which is not served by any
// registry. Written from PaymentFlowActivity.requestFullWallet: a() gives the Builder; b() and a()
// take the masked wallet's b() and a(), a(Cart), then a() builds.
package com.google.android.gms.wallet;

public class FullWalletRequest {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Arguments are all ignored; the built request carries nothing.
         */
        public Builder b(String b) {
            return this;
        }

        public Builder a(String a) {
            return this;
        }

        public Builder a(Cart cart) {
            return this;
        }

        public FullWalletRequest a() {
            return new FullWalletRequest();
        }
    }
}
