package com.tornerex.payflow;

import com.tornerex.Config;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of invoices, shared through getInstance.
 */
public class InvoiceCache {
    private static InvoiceCache instance;
    private List<Invoice> invoices = new ArrayList<>();

    /**
     * Prevents instantiation.
     */
    private InvoiceCache() {
        // Do nothing
    }

    /**
     * @return Singleton instance of {@link InvoiceCache}.
     */

    public static InvoiceCache getInstance() {
        // Created lazily on first use.
        if (instance == null) {
            instance = new InvoiceCache();
        }
        return instance;
    }

    /**
     * Sets the list of invoices
     * @param invoices invoices to set in the cache
     */

    public void setInvoices(List<Invoice> invoices) {
        // Copies the entries, so later changes to the caller's list do not reach the cache.
        this.invoices.clear();
        this.invoices.addAll(invoices);
    }

    /**
     * Copies invoices to a list
     * @param invoices target list of copy
     */

    public void copyInvoicesTo(List<Invoice> invoices) {
        // Replaces the target's contents; the target ends up holding the same Invoice objects, not
        // copies.
        invoices.clear();
        invoices.addAll(this.invoices);
    }

    /**
     * Returns the first match, or null when none matches; a null invoiceId never matches.
     */
    public Invoice findById(String invoiceId) {
        Invoice invoice = null;
        for (int i = 0; i < invoices.size(); i++) {
            if (invoices.get(i).getId().equals(invoiceId)) {
                invoice = invoices.get(i);
                break;
            }
        }
        return invoice;
    }

    public Invoice getInvoice(int index) {
        if (invoices.size() > index) {
            return invoices.get(index);
        } else {
            // In debug builds an out-of-range index throws. Otherwise it is reported and null is
            // returned, so callers must handle null.
            final IndexOutOfBoundsException error = new IndexOutOfBoundsException("Invoice index is out of bound");
            if (Config.isDebug()) {
                throw error;
            } else {
                AnalyticsUtil.reportException(error);
            }
            return null;
        }
    }

    /**
     * @return Size of the invoices.
     */

    public int size() {
        return invoices.size();
    }

    /**
     * Clears the list of invoices.
     */

    public void clear() {
        invoices.clear();
    }
}
