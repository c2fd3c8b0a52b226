// Stand-in for Google+ (play-services-plus), which is not served by any registry. Written from its
// callers (RegistrationFragment, EmbeddedRegistrationFlowController, LogoutTask; the names are the
// ones they call): b is the Api added to their GoogleApiClient, e.a(client) the signed-in person,
// f.c(client) the account name, f.b/f.a(client) sign out and disconnect. Its client needs Google
// Play services, which this machine lacks, so it never connects: there is no person and no account.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class Plus {

    public static final Api<Api.ApiOptions.NoOptions> b = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client buildClient(Context context, Looper looper, ClientSettings settings,
                                          Api.ApiOptions.NoOptions options,
                                          GoogleApiClient.ConnectionCallbacks callbacks,
                                          GoogleApiClient.OnConnectionFailedListener listener) {
                    return new Client(context, looper, settings, callbacks, listener);
                }
            }, new Api.ClientKey<Client>());

    public static final People e = new People();

    public static final Account f = new Account();

    public static class People {

        public Object a(GoogleApiClient client) {
            return null;
        }
    }

    public static class Account {

        /**
         * Both sign-out calls ignore the client and do nothing.
         */
        public void a(GoogleApiClient client) {
        }

        public void b(GoogleApiClient client) {
        }

        public String c(GoogleApiClient client) {
            return null;
        }
    }

    private static class Client extends GmsClient<IInterface> {

        Client(Context context, Looper looper, ClientSettings settings,
               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, 0, settings, callbacks, listener);
        }

        @Override
        protected String getStartServiceAction() {
            return Plus.class.getName();
        }

        @Override
        protected String getServiceDescriptor() {
            return Plus.class.getName();
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
