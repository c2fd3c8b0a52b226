// Stand-in for Google Wallet's Wallet (play-services-wallet), which is not served by any registry.
// b.a(client, request, requestCode) is what PaymentFlowActivity calls (the names it calls): the
// wallet request is started for a result with that request code on the client's activity, where
// the real Wallet shows its screen. Nothing on this machine answers it, so there is no wallet
// unless a test answers the request itself (EXTRA_MASKED_WALLET / EXTRA_FULL_WALLET).
// API and WalletOptions are what Braintree's BraintreeFragment.getGoogleApiClient uses to build
// the GoogleApiClient that PaymentFlowActivity waits for; its client needs Google Play services,
// which this machine lacks, so it never connects.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class Wallet {

    public static final Api<WalletOptions> API = new Api<>("Wallet.API",
            new Api.AbstractClientBuilder<Client, WalletOptions>() {
                @Override
                public Client buildClient(Context context, Looper looper, ClientSettings settings, WalletOptions options,
                                          GoogleApiClient.ConnectionCallbacks callbacks,
                                          GoogleApiClient.OnConnectionFailedListener listener) {
                    return new Client(context, looper, settings, callbacks, listener);
                }
            }, new Api.ClientKey<Client>());

    public static final Requests b = new Requests();

    public static class Requests {

        /**
         * The request object is ignored: only a fixed action and the request code reach the
         * launched intent, and nothing starts unless the client's context is an Activity.
         */
        public void a(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            start(client, "com.google.android.gms.wallet.LOAD_MASKED_WALLET", requestCode);
        }

        public void a(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            start(client, "com.google.android.gms.wallet.LOAD_FULL_WALLET", requestCode);
        }

        private void start(GoogleApiClient client, String action, int requestCode) {
            if (client.getContext() instanceof Activity) {
                ((Activity) client.getContext()).startActivityForResult(new Intent(action), requestCode);
            }
        }
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        public static final class Builder {

            /**
             * Environment and theme are ignored; build() returns empty options.
             */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public Builder setTheme(int theme) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }

    private static class Client extends GmsClient<IInterface> {

        Client(Context context, Looper looper, ClientSettings settings,
               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, 0, settings, callbacks, listener);
        }

        @Override
        protected String getStartServiceAction() {
            return Wallet.class.getName();
        }

        @Override
        protected String getServiceDescriptor() {
            return Wallet.class.getName();
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
