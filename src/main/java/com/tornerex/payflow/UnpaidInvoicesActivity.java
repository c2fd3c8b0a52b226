/*
 * Shows the user's unpaid invoices by hosting a list fragment from its layout and feeding it from
 * the shared InvoiceCache. On first creation it hands the cached invoices to the fragment. If the
 * cache is empty, it instead asks the inherited rest service manager to fetch them. A successful
 * fetch is read back from the cache, and an empty result closes the screen. Every finish reports
 * RESULT_OK to the caller.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.activities.BaseNavDrawerActivity;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UnpaidInvoicesActivity extends BaseNavDrawerActivity {

  /**
   * Takes no extras; the screen reads everything it shows from InvoiceCache.
   */
  public static Intent newIntent(Context context) {
    return new Intent(context, UnpaidInvoicesActivity.class);
  }

  @Override
  protected boolean showInvoiceMenu() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Records the Firebase Performance app-start timing before super runs; onStart and onResume
    // below do the same for their stages.
    AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.payflow.UnpaidInvoicesActivity");

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_unpaid_invoices_v_0);

    // The cache is read on every creation, but the list is only acted on when there is no saved
    // state.
    final List<Invoice> invoices = new ArrayList<>();
    InvoiceCache.getInstance().copyInvoicesTo(invoices);
    // Skipped on recreation from saved state, so the fetch and the analytics event are not
    // repeated.
    if (savedInstanceState == null) {
      if (invoices.size() > 0) {
        // Relies on the layout set above containing fragment_unpaid_invoices; without it
        // findFragmentById returns null.
        UnpaidInvoicesFragment invoicesFragment =
            (UnpaidInvoicesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_unpaid_invoices);
        invoicesFragment.updateInvoices(invoices);
      } else {
        AnalyticsUtil.logBreadcrumb("No invoices in the cache, trying to pull");
        // The outcome arrives in onSuccess2 or onError2 below.
        restServiceManager.getInvoices();
      }

      // invoice_count is the cached count at creation, so it is 0 whenever a fetch had to be
      // started.
      TornerexAnalytics.track(UserEventBuilder.create("user_invoice_list")
          .addParam("invoice_count", invoices.size())
          .build(), this);
    }

    if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
      setTitle(getString(R.string.unpaid_invoices));
    }
  }

  @Override
  public void onSuccess2(UUID requestId, String requestName, Parcelable result) {
    switch (requestName) {
      case "get_invoices": {
        final List<Invoice> invoices = new ArrayList<>();
        InvoiceCache.getInstance().copyInvoicesTo(invoices);
        if (invoices == null || invoices.size() <= 0) {
          AnalyticsUtil.logBreadcrumb("No invoices were pulled, leaving activity");
          finish();
        } else {
          UnpaidInvoicesFragment invoicesFragment =
              (UnpaidInvoicesFragment) getSupportFragmentManager()
                  .findFragmentById(R.id.fragment_unpaid_invoices);
          invoicesFragment.updateInvoices(invoices);
        }
        break;
      }
    }
  }

  @Override
  public void onError2(UUID requestId, String requestName, Parcelable result) {
    // Logs a breadcrumb and reports a non-fatal exception for every failed request, whatever its
    // requestName.
    AnalyticsUtil.logBreadcrumb("Error pulling invoices, leaving activity");
    AnalyticsUtil.reportException(new RuntimeException("Error pulling invoices, leaving activity"));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected boolean hasUnpaidInvoices() {
    return false;
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.unpaid_invoices);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Any other request code or result code leaves the invoices update flag as it was.
    switch (requestCode) {
      case 6: {
        if (resultCode == 12412) {
          // Mark the cached invoices for refresh
          SharedPreferencesUtil.setUpdateInvalid(SharedPreferencesUtil.UpdateKey.INVOICES, true);
        }
      }
    }
  }

  @Override
  public void finish() {
    // Sets RESULT_OK on every exit, including the empty-fetch path in onSuccess2, so a caller
    // cannot tell these exits apart by result code.
    setResult(RESULT_OK, new Intent());
    super.finish();
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.payflow.UnpaidInvoicesActivity");
    super.onResume();
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.payflow.UnpaidInvoicesActivity");
    super.onStart();
  }
}
