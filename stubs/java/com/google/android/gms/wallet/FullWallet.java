// Stand-in for Google Wallet's FullWallet (play-services-wallet), which is not served by any
// registry. The wallet's answer to a full wallet request (extra EXTRA_FULL_WALLET of the activity
// result), which PaymentFlowActivity passes to Braintree's AndroidPay.tokenize; nothing on this
// machine makes one. It carries nothing the app reads.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class FullWallet implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written or read back, so a parceled wallet arrives empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet();
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
