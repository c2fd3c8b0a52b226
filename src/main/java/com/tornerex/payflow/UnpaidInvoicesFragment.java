/*
 * Lists unpaid invoices and opens the payment flow for the one the user taps. The adapter is built
 * over the fragment's own invoices list. Every refresh therefore clears and refills that list in
 * place and then notifies the adapter. The list is filled from InvoiceCache on resume, from the
 * activity through updateInvoices, and from the get_invoices response. The service handler is
 * registered in onResume and unregistered in onPause, and a fresh fetch starts on every resume.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tornerex.activities.BaseActivity;
import com.tornerex.fragments.BaseListFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.ErrorHandlingUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UnpaidInvoicesFragment extends BaseListFragment implements
    RestServiceManager.ServiceResponseHandler {

  /**
   * Wraps the invoices list below. It is created in onActivityCreated, so it is null before that.
   */
  private BaseAdapter adapter;
  private boolean invoiceSelected = false;
  /**
   * Never reassigned: ArrayAdapter keeps this exact list as its storage, so replacing the
   * reference would leave the adapter showing the old list.
   */
  private List<Invoice> invoices = new ArrayList<>();
  private RestServiceManager serviceManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setEmptyText(getActivity().getString(R.string.no_unpaid_invoices));

    serviceManager = new RestServiceManager(getContext());
    adapter = new InvoiceAdapter(getContext(), this);
    setListAdapter(adapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    serviceManager.registerHandler(this);
    // The fetch is started first and the cached invoices are shown at once; the fetched list
    // replaces them when onSuccess2 runs.
    serviceManager.getInvoices();
    invoices.clear();
    InvoiceCache.getInstance().copyInvoicesTo(invoices);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Balances the registerHandler call in onResume.
    serviceManager.unregisterHandler(this);
  }

  /**
   * May be called before onActivityCreated. The list is still filled, and the adapter shows it
   * once it is created, because it wraps this list. A null argument is reported and leaves the
   * current contents unchanged.
   */
  public void updateInvoices(List<Invoice> invoices) {
    if (invoices != null) {
      this.invoices.clear();
      this.invoices.addAll(invoices);
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else {
      AnalyticsUtil.reportException(new RuntimeException(
          "Should only refresh the fragment invoices != null"));
    }
  }

  @Override
  public void onSuccess2(UUID requestId, String requestName, Parcelable result) {
    switch (requestName) {
      case "get_invoices": {
        // The result must be a Bundle holding a parcelable ArrayList under "invoices". If that key
        // is absent, getParcelableArrayList returns null and addAll throws NullPointerException.
        Bundle bundle = (Bundle) result;
        ArrayList<Invoice> invoices = bundle.getParcelableArrayList("invoices");
        this.invoices.clear();
        this.invoices.addAll(invoices);
        adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public void onError2(UUID requestId, String requestName, Parcelable result) {
    // The result must be an ErrorResponse and the host must be a BaseActivity; otherwise a
    // ClassCastException is thrown.
    ErrorHandlingUtil.handleError(
        (ErrorResponse) result, (BaseActivity) getActivity());
  }

  private final class InvoiceAdapter extends ArrayAdapter<Invoice> {

    public InvoiceAdapter(Context context, Fragment fragment) {
      // Resource 0 is never used, because getView inflates its own row layout. Passing invoices
      // makes that list the adapter's backing storage.
      super(context, 0, invoices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final Invoice invoice = getItem(position);
      final ViewHolder holder;

      // View holder pattern: the three lookups run once per inflated row, and recycled rows read
      // them back from the tag.
      if (convertView == null) {
        convertView =
            LayoutInflater.from(getContext()).inflate(R.layout.cell_unpaid_invoice, parent, false);
        holder = new ViewHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.image_lot);
        holder.description = (TextView) convertView.findViewById(R.id.txt_lot_description);
        holder.paymentDescription =
            (TextView) convertView.findViewById(R.id.txt_lot_payment_description);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // Only the id is captured for the click; the invoice is looked up again when the row is
      // tapped.
      final String invoiceId = invoice.getInvoiceId();
      String imageSrc = invoice.getImageUrl();
      String description = invoice.getDescription();
      long timestamp = invoice.getTimestamp();
      String paymentDescription = invoice.getPrice();

      holder.description.setText(description);

      final CharSequence relativeTime =
          DateUtil.getRelativeTime(getContext(), timestamp, System.currentTimeMillis());
      // The price string is parsed as a double and formatted as currency for the default locale.
      // For example, "1250.5" in a US locale gives "$1,250.50 - " followed by the relative time. A
      // non-numeric price throws NumberFormatException, and a null price throws
      // NullPointerException.
      String description2 = String.format("%s - %s",
          NumberFormat.getCurrencyInstance().format(Double.valueOf(paymentDescription)),
          relativeTime.toString());
      holder.paymentDescription.setText(description2);

      // Loads the square variant of the image URL, scaled to fit inside the ImageView, with a
      // placeholder while loading. Picasso cancels any earlier request for a recycled ImageView.
      Picasso.with(getContext()).load(ImageUtils.toSquareImageUrl(imageSrc)).config(
          ImageUtils.getBitmapConfig()).fit().centerInside().placeholder(
          com.tornerex.R.drawable.lot_placeholder).into(holder.image);

      // A new listener is set on each bind, so a recycled row opens the invoice it now shows.
      convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          invoiceSelected = true;
          openInvoice(invoiceId);
        }
      });

      return convertView;
    }

    /**
     * Logs and returns if the id no longer matches an invoice. It also returns quietly when the
     * fragment is detached (getActivity is null) or the activity is finishing, so the payment flow
     * is not started from a closing screen.
     */
    private void openInvoice(String invoiceId) {
      Invoice i = PaymentsUtil.findInvoiceById(invoiceId);

      if (i == null) {
        Logger.e("invoice is null for invoiceId = " + invoiceId);
        return;
      }

      Activity activity = getActivity();
      if (activity == null || activity.isFinishing()) {
        return;
      }

      PaymentsUtil.startPaymentFlow(activity, i, "Unpaid Invoices");
    }

    private class ViewHolder {
      public ImageView image;
      public TextView description;
      public TextView paymentDescription;
    }
  }
}
