/*
 * Checks both ways to reach the unpaid invoices. One is the toolbar bell, whose bubble shows their
 * count and opens their list. The other is the drawer's "Unpaid items" row, whose list rows open
 * the pay flow with the chosen invoice. Screens come to the front through PayTestBase's show() and
 * its wait helpers.
 */
package com.tornerex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tornerex.activities.NavigationActivity;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.UnpaidInvoicesActivity;
import com.tornerex.payflow.model.Invoice;

import org.junit.Test;

/** The unpaid invoices list and the invoice bell. */
public class InvoicesTest extends PayTestBase {

    @Test
    public void bellCountsUnpaidInvoicesAndOpensTheirList() throws Exception {
        // The default data gives one unpaid invoice; this extra close makes a second, hence the
        // count of two.
        control("close?lot=1003&winner=101");
        View bell = bell(home(), 2);
        assertEquals("2", ((TextView) bell.findViewById(R.id.bubble_unpaid_invoice_count)).getText().toString());
        bell.findViewById(R.id.purchaseCancellationReminderButton).performClick();
        waitForStarted(UnpaidInvoicesActivity.class);
    }

    @Test
    public void drawerListsUnpaidInvoicesAndOpensOneToPay() {
        NavigationActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer's rows arrive later, so the wait needs the named row itself, not just a
        // non-empty menu.
        waitUntil("drawer rows", () -> nav.getMenu().size() > 0 && row(nav, "Unpaid items") != null);
        nav.getMenu().performIdentifierAction(row(nav, "Unpaid items").getItemId(), 0);
        UnpaidInvoicesActivity list = show(UnpaidInvoicesActivity.class, waitForStarted(UnpaidInvoicesActivity.class));
        View rows = list.findViewById(android.R.id.list);
        waitUntil("rows", () -> view(rows, "Emerald-cut green quartz drops on gold hooks.") != null);
        TextView price = list.findViewById(R.id.txt_lot_payment_description);
        assertTrue(price.getText().toString().startsWith("$18.00 - "));

        clickRow(rows, "Emerald-cut green quartz drops on gold hooks.");
        Intent pay = waitForStarted(PaymentFlowActivity.class);
        // The extra key must match the one the list puts on its intent: the activity's class name
        // plus ".extra.invoice".
        Invoice invoice = pay.getParcelableExtra(PaymentFlowActivity.class.getName() + ".extra.invoice");
        assertEquals("7001", invoice.getId());
    }

    /**
     * Looks one submenu level deep and returns the first item whose title matches, or null while
     * the rows are not yet in.
     */
    private static MenuItem row(NavigationView nav, String title) {
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                if (title.contentEquals(item.getSubMenu().getItem(j).getTitle())) {
                    return item.getSubMenu().getItem(j);
                }
            }
        }
        return null;
    }
}
