/*
 * Pays through PayPal and checks that Android Pay stays hidden without a wallet. For PayPal, the
 * checkout opens in an installed browser and the app is re-entered through Braintree's
 * browser-switch activity. The test plays the browser's part by hand: it pauses the front screen,
 * delivers the return link, then resumes it.
 */
package com.tornerex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.google.gson.JsonObject;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.SelectPaymentMethodDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PayPal and Android Pay, through their billing stand-ins. */
public class WalletsTest extends PayTestBase {

    @Test
    public void paysWithPayPalApprovedInTheBrowser() throws Exception {
        installBrowser();
        PaymentFlowActivity flow = payFlow();
        flow.findViewById(R.id.update_payment_method).performClick();
        // The payment method chooser is a dialog fragment found by its tag; its PayPal button
        // starts the checkout.
        dialogView(dialog(flow.getSupportFragmentManager(), SelectPaymentMethodDialog.tag)).findViewById(R.id.btn_paypal).performClick();
        Intent[] browser = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for;
        // getNextStartedActivity consumes each start, so the first non-null one is kept.
        waitUntil("PayPal checkout in the browser", () -> (browser[0] = shadowOf(app).getNextStartedActivity()) != null);
        Uri checkout = browser[0].getData();
        assertEquals("127.0.0.1/paypal/checkout", checkout.getHost() + checkout.getPath());
        // The amount is the $23.00 total of the single invoice.
        assertEquals("23.00", checkout.getQueryParameter("amount"));

        // PayPal's page approves and sends the browser back to the app
        control("billing?paid=true");
        pauseFront();
        // The return link in the app's braintree scheme carries the checkout's token back with a
        // payer id, as the browser would after approval.
        Robolectric.buildActivity(BraintreeBrowserSwitchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.tornerex.jewelry.braintree://onetouch/v1/success?token=" + checkout.getQueryParameter("token")
                        + "&PayerID=PAYER-1"))).setup();
        resumeFront();
        waitForStarted(WebViewActivity.class);
        JsonObject invoice = stored("invoices", "id", "7001");
        assertTrue(invoice.get("_paid").getAsBoolean());
        // This payment used a nonce from the approval rather than a saved card token.
        assertTrue(invoice.get("_nonce").getAsString().startsWith("nonce-"));
    }

    @Test
    public void androidPayNotOfferedWithoutAWallet() throws Exception {
        // The variant is switched on, so hiding the buttons depends only on the missing wallet.
        control("assets?variants.android_pay=true");
        PaymentFlowActivity flow = payFlow();
        assertEquals(View.GONE, flow.findViewById(R.id.btn_buy_android_pay).getVisibility());
        flow.findViewById(R.id.update_payment_method).performClick();
        View methods = dialogView(dialog(flow.getSupportFragmentManager(), SelectPaymentMethodDialog.tag));
        assertEquals(View.GONE, methods.findViewById(R.id.btn_android_pay).getVisibility());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.btn_paypal).getVisibility());
    }

    /** A plain browser on this host (no custom-tabs service). */
    private void installBrowser() throws Exception {
        // With the custom-tabs service unbindable, the checkout has to go through a plain view
        // intent.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_BROWSABLE);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter accepts browsable http view intents, so such a link resolves to this
        // activity.
        pages.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, pages);
    }
}
