package com.tornerex.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.assets.AssetManager;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.preference.NagPreference;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;

/**
 * A payment reminder dialog that starts the payment flow.
 */
public class PaymentDialog extends AlertDialogFragment {

    public static final String CLASS_NAME = PaymentDialog.class.getName();

    // bundle arguments
    public static final String INVOICE_ID_ARG = CLASS_NAME + ".arg.invoice_id";
    public static final String LOT_ID_ARG = CLASS_NAME + ".arg.lot_id";
    public static final String SOURCE_ARG = CLASS_NAME + ".arg.source";

    private String lotId;
    private String invoiceId;
    private String source;

    private static final PaymentDialog newInstance(Bundle args) {
        PaymentDialog dialog = new PaymentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each field is null when its key is absent. toBundle stores only non-empty values, so an
        // ID held here is never empty.
        lotId = args.containsKey(LOT_ID_ARG) ? args.getString(LOT_ID_ARG) : null;
        invoiceId = args.containsKey(INVOICE_ID_ARG) ? args.getString(INVOICE_ID_ARG) : null;
        source = args.containsKey(SOURCE_ARG) ? args.getString(SOURCE_ARG) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NagPreference.INSTANCE.updatePaymentNagLastShownDate();
        // The dialog is cancelable only when the variants allow dismissing the pay nag. Without
        // variants, back and outside touch cannot close it.
        if (AssetManager.getInstance().getVariants() != null) {
            setCancelable(AssetManager.getInstance().getVariants().isDismissPayNag());
        } else {
            setCancelable(false);
        }
        UserEventBuilder builder = UserEventBuilder.forEvent("user_payment_reminder");
        // invoiceId and lotId must be decimal numbers, e.g. "123" becomes 123L; any other text
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(invoiceId)) {
            builder.addProperty("invoice_id", Long.parseLong(invoiceId));
        }
        if (!TextUtils.isEmpty(source)) {
            builder.addProperty("source", source);
        }
        if (!TextUtils.isEmpty(lotId)) {
            builder.setLotId(Long.parseLong(lotId));
        }
        TornerexAnalytics.track(builder.build(), getActivity());
    }

    /**
     * Tracks the click with the same properties as the reminder event. It then opens payment for
     * the matching invoice, or the general unpaid flow when there is no ID or no match.
     */
    @Override
    protected void onDialogPositiveClick() {
        super.onDialogPositiveClick();
        UserEventBuilder builder = UserEventBuilder.forEvent("user_payment_reminder_click");
        if (!TextUtils.isEmpty(invoiceId)) {
            builder.addProperty("invoice_id", Long.parseLong(invoiceId));
        }
        if (!TextUtils.isEmpty(source)) {
            builder.addProperty("source", source);
        }
        if (!TextUtils.isEmpty(lotId)) {
            builder.setLotId(Long.parseLong(lotId));
        }
        TornerexAnalytics.track(builder.build(), getActivity());
        Invoice invoice = null;
        // A null check is enough because empty IDs never reach the bundle.
        if (invoiceId != null) {
            invoice = PaymentsUtil.findInvoice(invoiceId, lotId);
        }
        if (invoice == null) {
            PaymentsUtil.startPaymentFlowForUnpaid(getActivity(), "Modal");
        } else {
            PaymentsUtil.startPaymentFlow(getActivity(), invoice, "Modal");
        }
    }

    /**
     * Generates a builder for you to build this dialog through code
     *
     * @return the builder for this dialog
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Generates a builder for you to build this dialog with base arguments set
     *
     * @param title   the title of the dialog
     * @param message the message of the dialog
     * @param source  the source of this dialog, for tracking
     * @return the builder for this dialog
     */
    public static Builder newBuilderFor(String title, String message, String source) {
        return new Builder(title, message, source);
    }

    public static class Builder extends AlertDialogFragment.Builder {

        private String lotId;
        private String invoiceId;
        private String source;

        @Override
        public AlertDialogFragment show(FragmentManager fm, String tag) {
            return showPaymentDialog(fm, tag);
        }

        /**
         * Used by newBuilder; the source stays null until setSource.
         */
        protected Builder() {
        }

        public Builder(String title, String message, String source) {
            super(title, message);
            this.source = source;
        }

        /**
         * Sets the lot ID for this payment dialog
         *
         * @param lotId the lot ID
         * @return this
         */
        public Builder setLotId(String lotId) {
            this.lotId = lotId;
            return this;
        }

        /**
         * Sets the invoice ID for this payment dialog
         *
         * @param invoiceId the invoice ID
         * @return this
         */
        public Builder setInvoiceId(final String invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        /**
         * Sets the source of this dialog, used for tracking
         *
         * @param source the source
         * @return this
         */
        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        @Override
        public Bundle toBundle() {
            final Bundle b = super.toBundle();
            if (!TextUtils.isEmpty(lotId)) {
                b.putString(LOT_ID_ARG, lotId);
            }
            if (!TextUtils.isEmpty(invoiceId)) {
                b.putString(INVOICE_ID_ARG, invoiceId);
            }
            if (!TextUtils.isEmpty(source)) {
                b.putString(SOURCE_ARG, source);
            }
            return b;
        }

        /**
         * Returns null and shows nothing when fm is null or destroyed. Any dialog already under
         * the tag is dismissed before this one shows.
         */
        public PaymentDialog showPaymentDialog(FragmentManager fm, String tag) {
            PaymentDialog dialog = null;
            if (fm != null && !fm.isDestroyed()) {
                dialog = PaymentDialog.newInstance(toBundle());
                DialogUtils.dismissByTag(fm, tag);
                dialog.show(fm, tag);
            }
            return dialog;
        }
    }
}
