// Stand-in for Google Wallet's PaymentMethodTokenizationParameters (play-services-wallet), which is
// not served by any registry. PaymentFlowActivity only receives one and hands it to the request.
package com.google.android.gms.wallet;

/**
 * Holds nothing, unlike the real class, which carries a tokenization type and parameters.
 */
public class PaymentMethodTokenizationParameters {
}
