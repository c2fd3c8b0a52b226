/*
 * Tests the card screens. They cover adding a card from the payment method dialog in the pay flow
 * and then choosing a saved card, deleting a saved card from the profile, and
 * AddCreditCardActivity's own field checks and a gateway refusal. Each started activity is built
 * from the intent waitForStarted returns. Forms are filled with type, and effects are checked in
 * the server's records through stored.
 */
package com.tornerex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tornerex.activities.WebViewActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.AddCreditCardActivity;
import com.tornerex.payflow.ManageCreditCardsActivity;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.SelectPaymentMethodDialog;

import org.junit.Test;

/** Choosing the card in the method dialog, adding a card, managing saved cards. */
public class CardsTest extends PayTestBase {

    @Test
    public void cardAddedInThePayFlowThenSavedCardChosen() throws Exception {
        PaymentFlowActivity flow = payFlow();
        flow.findViewById(R.id.update_payment_method).performClick();
        // The method dialog is found by its tag in the flow's fragment manager, and its add button
        // starts AddCreditCardActivity.
        dialogView(dialog(flow.getSupportFragmentManager(), SelectPaymentMethodDialog.tag)).findViewById(R.id.btn_add_cc).performClick();
        Intent started = waitForStarted(AddCreditCardActivity.class);
        AddCreditCardActivity add = show(AddCreditCardActivity.class, started);
        // This number with a future expiry passes the form's checks. The saved description is
        // built from the last four digits.
        type(add, "4242424242424242", "12/30", "123", "62701");
        add.findViewById(R.id.fab).performClick();
        waitUntil("card saved", add::isFinishing);
        // After the editor finishes and back runs, the flow selects the new card without another
        // choice.
        back(flow, started);
        waitUntil("new card selected", () -> "Card ending in 4242".equals(text(flow, R.id.txt_payment_method_info)));
        // The new card is stored under user 101, the account the flow runs as.
        assertEquals("101", stored("cards", "description", "Card ending in 4242").get("_user").getAsString());

        flow.findViewById(R.id.update_payment_method).performClick();
        clickRow(dialogView(dialog(flow.getSupportFragmentManager(), SelectPaymentMethodDialog.tag))
                .findViewById(R.id.radio_group_payment_methods), "Visa ending in 1111");
        waitUntil("saved card selected", () -> "Visa ending in 1111".equals(text(flow, R.id.txt_payment_method_info)));
        // The billing flag is set before paying, and the flow then starts WebViewActivity.
        control("billing?paid=true");
        flow.findViewById(R.id.pay_now_btn).performClick();
        waitForStarted(WebViewActivity.class);
        // Invoice 7001 carries card-501, the token of the saved Visa chosen last, not of the card
        // added first.
        assertEquals("card-501", stored("invoices", "id", "7001").get("_token").getAsString());
    }

    @Test
    public void savedCardSwipedAwayIsDeleted() throws Exception {
        Intent manage = fromProfile(R.id.manage_cards_btn);
        assertEquals(ManageCreditCardsActivity.class.getName(), manage.getComponent().getClassName());
        ManageCreditCardsActivity cards = show(ManageCreditCardsActivity.class, manage);
        RecyclerView list = cards.findViewById(R.id.manage_credit_cards_recycler_view);
        waitUntil("cards", () -> view(list, "Visa ending in 1111") != null);
        swipe(list, list.getChildAt(0));
        // The swipe removes the row from the adapter at once, but the server record is checked
        // only after the screen is left.
        assertEquals(0, list.getAdapter().getItemCount());

        cards.onBackPressed();
        // The stored card is polled only after leaving the screen and calling back.
        back(null, null);
        waitUntil("card deleted", () -> stored("cards", "token", "card-501") == null);
    }

    @Test
    public void cardFormChecksItsFieldsBeforeBraintree() {
        home();
        AddCreditCardActivity add = show(AddCreditCardActivity.class, AddCreditCardActivity.newIntent(app, null));
        // On an empty form each field shows its own required message.
        add.findViewById(R.id.fab).performClick();
        assertEquals("Card number is required", error(add, R.id.edit_cc_number));
        assertEquals("This field is required", error(add, R.id.edit_cc_expiration));
        assertEquals("Security code is required", error(add, R.id.edit_cc_cvv));

        // The number differs from the valid one used below only in its last digit. The expiry has
        // letters and the security code has two digits, so each gets a format error rather than a
        // required one.
        type(add, "4242424242424241", "ab/cd", "12", "62701");
        add.findViewById(R.id.fab).performClick();
        assertEquals("Invalid card number", error(add, R.id.edit_cc_number));
        assertEquals("Use the format MM/YY", error(add, R.id.edit_cc_expiration));
        assertEquals("Invalid security code", error(add, R.id.edit_cc_cvv));

        // Now only the expiry fails, because it is already past, and the number's earlier error is
        // cleared.
        type(add, "4242424242424242", "01/20", "123", "62701");
        add.findViewById(R.id.fab).performClick();
        assertEquals("This card has expired", error(add, R.id.edit_cc_expiration));
        assertEquals(null, error(add, R.id.edit_cc_number));
        type(add, "4242424242424242", "01-20", "123", "62701"); // a hyphen separates too
        add.findViewById(R.id.fab).performClick();
        assertEquals("This card has expired", error(add, R.id.edit_cc_expiration));
        // After pending work has run the activity is still open, so no card was saved.
        waitUntil("idle", () -> true);
        assertEquals(false, add.isFinishing());
    }

    @Test
    public void cardRefusedByTheGatewayIsShown() {
        home();
        AddCreditCardActivity add = show(AddCreditCardActivity.class, AddCreditCardActivity.newIntent(app, null));
        // A number that gets past the form's checks is refused by the payment gateway, whose
        // message is shown in an AlertDialogFragment.
        type(add, "18", "12/30", "123", "62701");
        add.findViewById(R.id.fab).performClick();
        DialogFragment alert = dialog(add.getSupportFragmentManager(), AlertDialogFragment.TAG);
        assertTrue(view(dialogView(alert), "Credit card number is invalid") != null);
        alert.dismiss();
        // Once the alert is dismissed the progress dialog is gone and the activity stays open, so
        // the user can correct the card.
        waitUntil("form usable again", () -> add.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG) == null);
        assertEquals(false, add.isFinishing());
    }

    private static String error(AddCreditCardActivity add, int field) {
        CharSequence error = ((EditText) add.findViewById(field)).getError();
        // Returns null when the field has no error, so asserts can check that an earlier error was
        // cleared.
        return error == null ? null : error.toString();
    }

    /**
     * Sets all four fields on each call, replacing what was typed before, so each round of asserts
     * sees only the latest input.
     */
    static void type(AddCreditCardActivity add, String number, String expiry, String cvv, String zip) {
        ((EditText) add.findViewById(R.id.edit_cc_number)).setText(number);
        ((EditText) add.findViewById(R.id.edit_cc_expiration)).setText(expiry);
        ((EditText) add.findViewById(R.id.edit_cc_cvv)).setText(cvv);
        ((EditText) add.findViewById(R.id.edit_zip)).setText(zip);
    }
}
