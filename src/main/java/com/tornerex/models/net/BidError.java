/*
 * Maps numeric bid-rejection codes, received as strings, to named constants. parseFrom does a
 * linear search over the constants and returns null when no code matches.
 */
package com.tornerex.models.net;

import android.text.TextUtils;

public enum BidError {
    LOT_NOT_ACCEPTING_BIDS(1),
    OUTBID(2),
    WRONG_AMOUNT(3),
    BIDDER_IS_HIGH_BIDDER(4),
    BIDDER_IS_SELLER(5),
    BIDDER_IS_STAFF(6),
    BIDDER_IS_BANNED(7),
    BIDDER_IS_UNPAID(8),
    BIDDER_IS_DEADBEAT(9),
    BIDDER_IS_THROTTLED(10),
    BIDDER_IS_INTERNATIONAL(12),
    BIDDER_IS_BLOCKED_BY_SELLER(13),
    BIDDER_IS_NOT_VIP(15),
    BIDDER_IS_SHILLING(17),
    BIDDER_IS_NOT_OPTED_IN(18);

    private final int mErrorCode;

    BidError(int errorCode) {
        mErrorCode = errorCode;
    }

    public static final BidError parseFrom(final String errorCodeString) {
        // A null or empty string becomes -1, which matches no constant, so the result is null. A
        // non-numeric string throws NumberFormatException. Codes 11, 14 and 16 also yield null.
        int errorCode = TextUtils.isEmpty(errorCodeString) ? -1 : Integer.parseInt(errorCodeString);
        for (BidError bidError : values()) {
            if (bidError.mErrorCode == errorCode) {
                return bidError;
            }
        }
        return null;
    }
}
