// Stand-in for Google Wallet's MaskedWallet (play-services-wallet), which is not served by any
// registry. The wallet's answer to a masked wallet request (extra EXTRA_MASKED_WALLET of the
// activity result); nothing on this machine makes one: a test's own answer does, with this
// constructor. Read as the callers read it: a() and b() go into the full wallet request, c() and
// d() are shown as the payment method (SubmitPaymentFragment), e() is the shipping address.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public class MaskedWallet implements Parcelable {

    private final String mA;
    private final String mB;
    private final String[] mC;
    private final String mD;
    private final UserAddress mE;

    public MaskedWallet(String a, String b, String[] c, String d, UserAddress e) {
        mA = a;
        mB = b;
        mC = c;
        mD = d;
        mE = e;
    }

    public String a() {
        return mA;
    }

    public String b() {
        return mB;
    }

    public String[] c() {
        return mC;
    }

    public String d() {
        return mD;
    }

    public UserAddress e() {
        return mE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these five values cross the parcel, with the address flattened to seven strings in
     * constructor order, and createFromParcel reads them back in that same order; the real wallet
     * carries more, such as email and billing address.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mA);
        dest.writeString(mB);
        dest.writeStringArray(mC);
        dest.writeString(mD);
        dest.writeStringArray(new String[] {mE.getName(), mE.getAddress1(), mE.getAddress2(),
                mE.getLocality(), mE.getAdministrativeArea(), mE.getPostalCode(), mE.getCountryCode()});
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            String a = in.readString();
            String b = in.readString();
            String[] c = in.createStringArray();
            String d = in.readString();
            String[] e = in.createStringArray();
            return new MaskedWallet(a, b, c, d, new UserAddress(e[0], e[1], e[2], e[3], e[4], e[5], e[6]));
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
