// Stand-in for UserAddress (play-services-identity), which is not served by any registry: the
// shipping address of a masked wallet (MaskedWallet.e()), read by MailingAddress.from.
package com.google.android.gms.identity.intents.model;

/**
 * Unlike the Play services class, which is Parcelable, this stub is not Parcelable and only
 * returns the seven strings its constructor received.
 */
public class UserAddress {

    private final String mName;
    private final String mAddress1;
    private final String mAddress2;
    private final String mLocality;
    private final String mAdministrativeArea;
    private final String mPostalCode;
    private final String mCountryCode;

    public UserAddress(String name, String address1, String address2, String locality,
                       String administrativeArea, String postalCode, String countryCode) {
        mName = name;
        mAddress1 = address1;
        mAddress2 = address2;
        mLocality = locality;
        mAdministrativeArea = administrativeArea;
        mPostalCode = postalCode;
        mCountryCode = countryCode;
    }

    public String getName() {
        return mName;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getLocality() {
        return mLocality;
    }

    public String getAdministrativeArea() {
        return mAdministrativeArea;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
