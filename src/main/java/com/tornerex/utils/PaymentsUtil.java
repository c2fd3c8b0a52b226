/*
 * Runs the payment flow around the shared InvoiceCache. It starts PaymentFlowActivity for result
 * with request code 11, and on that result asks NagPreference whether to nag. It shows a payment
 * nag dialog built from asset text once 15 minutes have passed since the last shown date
 * NagPreference records. It also looks up cached invoices by invoice id or lot id.
 * startPaymentFlowForUnpaid picks between paying the single cached invoice and listing several
 * unpaid ones.
 */
package com.tornerex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.tornerex.Config;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.dialog.PaymentDialog;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.SelectPaymentMethodDialog;
import com.tornerex.payflow.UnpaidInvoicesActivity;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.preference.NagPreference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PaymentsUtil {

    public static void onPaymentFlowResult(FragmentManager fragmentManager, int requestCode,
            int resultCode, Intent data) {
        // Only request code 11, the one both start methods here use, combined with result code 12,
        // leads to the nag check; every other pair is ignored.
        switch (requestCode) {
            case 11:
                switch (resultCode) {
                    case 12:
                        Logger.d("Payment flow finished, check if should nag");
                        NagPreference.shouldShowNag(fragmentManager, true);
                        break;
                }
                break;
        }
    }

    public static void showPaymentNag(@NonNull Context context, @NonNull FragmentManager fragmentManager, @Nullable Invoice invoice) {
        // check for the 15 min timer (900 seconds)
        if (DateUtil.getMillisSince(new Date(NagPreference.INSTANCE.getLastShownDate("PAYMENT"))) >= TimeUnit.SECONDS.toMillis(900)) {
            AssetsContainer.PaymentNag paymentNag = AssetManager.getInstance().getPaymentNag();
            // do we have a nag in the assets
            if (paymentNag != null) {
                // At least one cached invoice is required; otherwise no dialog appears even when
                // the assets contain a nag.
                if (InvoiceCache.getInstance().size() != 0) {
                    // build nag
                    PaymentDialog.Builder paymentDialogBuilder = PaymentDialog.newBuilderFor(paymentNag.getTitle(), paymentNag.getText(), "nag");
                    // With an invoice the dialog also carries its lot id and invoice id; without
                    // one only the asset title, text and action are used.
                    if (invoice != null) {
                        paymentDialogBuilder.setLotId(invoice.getLotId()).setInvoiceId(invoice.getId());
                    }
                    paymentDialogBuilder.setPositiveBtnText(paymentNag.getAction())
                            .show(fragmentManager, PaymentDialog.CLASS_NAME);
                }
            }
        }
    }

    public static void showSelectPaymentMethodDialog(FragmentManager fragmentManager,
            SelectPaymentMethodDialog.Builder paymentSelectOptions,
            SelectPaymentMethodDialog.OnPaymentMethodDialogComplete listener) {
        SelectPaymentMethodDialog selectPaymentMethodDialog =
                SelectPaymentMethodDialog.newInstance(paymentSelectOptions);
        selectPaymentMethodDialog.show(fragmentManager, SelectPaymentMethodDialog.tag);
        // DialogFragment.show commits asynchronously, so setting the listener right after still
        // precedes any user interaction with the dialog.
        selectPaymentMethodDialog.setListener(listener);
    }

    public static Invoice findInvoiceById(String invoiceId) {
        // Passes a null lot id, so only the invoice id can match.
        return findInvoice(invoiceId, null);
    }

    public static Invoice findInvoice(String invoiceId, String lotId) {
        // Returns null at once when both ids are empty; otherwise it scans a local list filled
        // from the cache.
        if (!TextUtils.isEmpty(invoiceId) || !TextUtils.isEmpty(lotId)) {
            List<Invoice> invoices = new ArrayList<>();
            InvoiceCache.getInstance().copyInvoicesTo(invoices);
            for (int i = 0; i < invoices.size(); i++) {
                // The first invoice matching either the id or the lot id wins, compared ignoring
                // case; equalsIgnoreCase(null) is false, so a null id on one side simply never
                // matches.
                if (invoices.get(i).getId().equalsIgnoreCase(invoiceId)
                        || invoices.get(i).getLotId().equalsIgnoreCase(lotId)) {
                    return invoices.get(i);
                }
            }
        }
        return null;
    }

    public static void startPaymentFlow(Activity activity, Invoice invoice, String source) {
        activity.startActivityForResult(PaymentFlowActivity.createIntent(activity, invoice, source),
                11);
    }

    public static void startPaymentFlowForUnpaid(@NonNull Activity activity, @NonNull String source) {
        if (InvoiceCache.getInstance().size() > 0) {
            // One cached invoice goes straight into the payment flow for result. Two or more open
            // the unpaid list without a result, so onPaymentFlowResult never sees that path.
            if (InvoiceCache.getInstance().size() == 1) {
                Intent paymentFlowIntent = PaymentFlowActivity.createIntent(activity,
                        InvoiceCache.getInstance().getInvoice(0), source);
                paymentFlowIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(paymentFlowIntent,
                        11);
            } else {
                Intent unpaidInvoicesIntent = UnpaidInvoicesActivity
                        .newIntent(activity);
                unpaidInvoicesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(unpaidInvoicesIntent);
            }
        } else {
            // An empty cache is a caller error: debug builds throw it, other builds only report it
            // and start nothing.
            RuntimeException ex = new RuntimeException("The invoice list shouldn't be empty");
            if (Config.isDebug()) {
                throw ex;
            } else {
                AnalyticsUtil.reportException(ex);
            }
        }
    }

}
