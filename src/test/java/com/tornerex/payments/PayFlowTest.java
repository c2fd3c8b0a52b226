/*
 * Drives the pay flow from the bell or the unpaid list to the confirmation page, then reads the
 * backend's stored invoice to check what was paid. Each test first sends control commands that
 * shape the data, such as a second closed lot or payments that succeed. It then opens the flow
 * with payFlow(), changes one thing on the way, and checks both the screen and the stored record.
 * A test that sends no "billing?paid=true" gets a declined payment.
 */
package com.tornerex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.SubmitPaymentFragment;
import com.tornerex.payflow.SubmitPaymentFragment.ShippingAddressChooserFragment;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.utils.RetrofitUtils;

import org.junit.Test;

import java.util.List;

/**
 * The pay flow for a won lot with the saved card, a variation, the seller's question, upsells, the shipping
 * address; and a declined payment.
 */
public class PayFlowTest extends PayTestBase {

    @Test
    public void paysWonLotWithSavedCard() throws Exception {
        NavigationActivity home = home();
        // With no extra close there is one unpaid invoice, so the bell starts the pay flow itself
        // rather than the list.
        bell(home, 1).findViewById(R.id.purchaseCancellationReminderButton).performClick();
        Intent started = waitForStarted(PaymentFlowActivity.class);
        PaymentFlowActivity flow = show(PaymentFlowActivity.class, started);
        waitUntil("summary", () -> flow.findViewById(R.id.pay_now_btn) != null);
        assertEquals("Visa ending in 1111", text(flow, R.id.txt_payment_method_info));
        assertEquals("12 Main Street Apt 3, Springfield", text(flow, R.id.mailingAddressName));
        assertTrue(view(flow.findViewById(R.id.payment_summary_fragment), "$23.00") != null);
        // Sent before pay is pressed so the payment is accepted; without it the charge is
        // declined, as the last test shows.
        control("billing?paid=true");
        flow.findViewById(R.id.pay_now_btn).performClick();

        Intent confirmation = waitForStarted(WebViewActivity.class);
        // The confirmation is a web page for the order, whose path ends with the invoice id.
        assertTrue(confirmation.getStringExtra("url").endsWith("/orders/7001"));
        // Underscored fields are read from the backend's record after payment: the paid flag, the
        // chosen address id and the payment method token that was used.
        JsonObject invoice = stored("invoices", "id", "7001");
        assertTrue(invoice.get("_paid").getAsBoolean());
        assertEquals("401", invoice.get("_address").getAsString());
        assertEquals("card-501", invoice.get("_token").getAsString());
        // Pops the pay flow and hands its result to home as the reply to the intent that started
        // it. The wait then expects an empty invoice cache and no "1" left on the toolbar.
        back(home, started);
        waitUntil("the bell to go", () -> InvoiceCache.getInstance().size() == 0
                && view(home.findViewById(R.id.action_toolbar), "1") == null);
    }

    @Test
    public void variationChosenBeforePaying() throws Exception {
        // Two invoices now, so payFlow(row) goes through the list and picks the lot by its
        // description.
        control("close?lot=1003&winner=101");
        control("billing?paid=true");
        PaymentFlowActivity flow = payFlow("Oval sapphire in a halo of white topaz, gold plated.");
        // Choosing a variation is a step of its own; next moves to the submit step, which shows
        // the choice in the seller data field.
        clickRow(flow.findViewById(R.id.radio_variations), "Size 7");
        flow.findViewById(R.id.next_button).performClick();
        waitUntil("submit step", () -> flow.findViewById(R.id.pay_now_btn) != null);
        assertEquals("Size 7", text(flow, R.id.button_seller_data_info));

        flow.findViewById(R.id.pay_now_btn).performClick();
        waitForStarted(WebViewActivity.class);
        // The record keeps the variation's id, not the label shown.
        assertEquals("62", stored("invoices", "lot_id", "1003").get("_variation").getAsString());
    }

    @Test
    public void sellerQuestionAnsweredBeforePaying() throws Exception {
        control("close?lot=1006&winner=101");
        control("billing?paid=true");
        PaymentFlowActivity flow = payFlow("Rose gold plated rope chain, 20 inch.");
        assertEquals("Which clasp colour would you like?", text(flow, R.id.txt_seller_question));
        ((EditText) flow.findViewById(R.id.edit_answer)).setText("Rose, please");
        // This step's next is a toolbar menu action, clicked through Robolectric's shadow rather
        // than a button.
        shadowOf(flow).clickMenuItem(R.id.action_next);
        waitUntil("submit step", () -> flow.findViewById(R.id.pay_now_btn) != null);

        flow.findViewById(R.id.pay_now_btn).performClick();
        waitForStarted(WebViewActivity.class);
        assertEquals("Rose, please", stored("invoices", "lot_id", "1006").get("_note").getAsString());
    }

    @Test
    public void upsellsAndExpeditedShippingChangeTheTotal() throws Exception {
        control("close?lot=1001&winner=101");
        control("billing?paid=true");
        PaymentFlowActivity flow = payFlow("14k gold hoops, 20 mm, with gift box.");
        View pricing = flow.findViewById(R.id.payment_summary_fragment);
        // Totals are matched as exact text and each change is awaited. $17.00 plus $3.00 of gift
        // wrap gives $20.00, and adding $9.00 express gives $29.00. Removing the wrap leaves
        // $26.00, the total that is stored.
        assertTrue(view(pricing, "$17.00") != null);
        upsell(flow, "Gift wrap (+$3.00)", R.id.btn_upsell);
        waitUntil("gift wrap priced", () -> view(pricing, "$20.00") != null);
        upsell(flow, "Express shipping (+$9.00)", R.id.btn_upsell);
        waitUntil("express shipping priced", () -> view(pricing, "$29.00") != null);
        upsell(flow, "Gift wrap (+$3.00)", R.id.lnk_remove_upsell);
        waitUntil("gift wrap removed", () -> view(pricing, "$26.00") != null);

        flow.findViewById(R.id.pay_now_btn).performClick();
        waitForStarted(WebViewActivity.class);
        assertEquals("26.00", stored("invoices", "lot_id", "1001").get("_total").getAsString());
    }

    /**
     * Finds the upsell's description label, goes up to its row, and clicks the add or remove
     * control inside that row, so every upsell row can share the same button ids.
     */
    private static void upsell(PaymentFlowActivity flow, String description, int button) {
        ((View) view(flow.findViewById(R.id.layout_upsells), description).getParent()).findViewById(button).performClick();
    }

    @Test
    public void shippingAddressChosenFromTheSavedOnes() throws Exception {
        signIn("ann@example.com", "secret123");
        // A second saved address is added before the flow opens, so the chooser lists at least two
        // and the new one is expected at index 1.
        List<MailingAddress> saved = RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.addMailingAddress(
                MailingAddress.builder().name("Ann Buyer").address1("9 Lake Road").city("Madison").state("WI")
                        .zip("53703").country("USA").build()));
        control("billing?paid=true");
        PaymentFlowActivity flow = payFlow();
        flow.findViewById(R.id.update_mailing_address).performClick();
        // The chooser is a child of the submit step's fragment, so it is found in that fragment's
        // child manager, not the activity's.
        DialogFragment chooser = dialog(flow.getSupportFragmentManager().findFragmentByTag(
                SubmitPaymentFragment.fragmentClassName).getChildFragmentManager(), ShippingAddressChooserFragment.className);
        ListView rows = ((AlertDialog) chooser.getDialog()).getListView();
        // Position 1 is the second saved address, matching saved.get(1) checked below.
        rows.performItemClick(null, 1, 1);
        waitUntil("address chosen", () -> "9 Lake Road, Madison".equals(text(flow, R.id.mailingAddressName)));

        flow.findViewById(R.id.pay_now_btn).performClick();
        waitForStarted(WebViewActivity.class);
        assertEquals(saved.get(1).getId().toString(), stored("invoices", "id", "7001").get("_address").getAsString());
    }

    @Test
    public void declinedPaymentIsShownAndTheInvoiceStaysUnpaid() {
        PaymentFlowActivity flow = payFlow();
        flow.findViewById(R.id.pay_now_btn).performClick();
        DialogFragment alert = dialog(flow.getSupportFragmentManager(), AlertDialogFragment.TAG);
        assertTrue(view(dialogView(alert), "Payment Required") != null);
        alert.dismiss();
        waitUntil("idle", () -> true);
        // After a decline the pay button is still shown for another try, and the record stays
        // unpaid.
        assertTrue(flow.findViewById(R.id.pay_now_btn).isShown());
        assertFalse(stored("invoices", "id", "7001").get("_paid").getAsBoolean());
    }
}
