// Stand-in for Answers' PurchaseEvent, which is not served by any registry (AnalyticsUtil's calls;
// a(String) is the item id as it calls it).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent {

    /**
     * Every setter ignores its argument, so the event records nothing.
     */
    public PurchaseEvent a(String itemId) {
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return this;
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}
