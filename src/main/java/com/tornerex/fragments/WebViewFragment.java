/*
 * Shows a web page from the "URL" argument in a JavaScript-enabled WebView, keeping a progress bar
 * in view until the page finishes loading. FragmentWebViewClient takes over every navigation and
 * sends it one of three ways: a native payment flow for a cached invoice, the auction list screen,
 * or a reload with extra headers added for the browse site. File picks requested by the page go
 * out through startActivityForResult, and onActivityResult hands the chosen Uris back to the
 * stored callback. onDestroy detaches and destroys the WebView.
 */
package com.tornerex.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tornerex.activities.BaseActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.NetworkUtils;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.Map;

public class WebViewFragment extends Fragment {
    private static final String TAG = WebViewFragment.class.getName();

    private WebView webView;
    private FrameLayout webViewContainer;
    private ProgressBar progressBar;
    private BaseActivity activity;
    private FragmentWebViewClient webViewClient;
    private String title, url;
    /**
     * Single-Uri upload callback, used only below Lollipop for request code 1; it is answered once
     * in onActivityResult and then cleared.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending Lollipop+ file chooser callback; at most one is held, and it is cleared once a
     * result or a launch failure is delivered.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_web_view_nav_v2, container, false);

        // Assumes the host is a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (BaseActivity) getActivity();
        // getArguments() must be non-null here; when TITLE is absent the title becomes an empty
        // string instead of null.
        if (getArguments().containsKey("TITLE")) {
            title = getArguments().getString("TITLE");
        } else {
            title = "";
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        webViewContainer = (FrameLayout) rootView.findViewById(R.id.web_view_container);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webViewClient = new FragmentWebViewClient(activity, webView, progressBar);
        webView.setWebViewClient(webViewClient);
        // Each file chooser request must eventually get a value through its callback, so the code
        // below resolves an older pending callback before it stores the new one.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> uri,
                    FileChooserParams fileChooserParams) {
                boolean shouldOverrideDefaultMethod = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback != null) {
                        // Answering the earlier request with null closes it as cancelled, so that
                        // page is not left waiting when a new request replaces it.
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    filePathCallback = uri;
                    Intent intent = fileChooserParams.createIntent();
                    try{
                        // Request code 100 must match the check in onActivityResult, or the
                        // callback is never answered.
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException e) {
                        // On launch failure the callback is dropped and false is returned, so the
                        // WebView treats the chooser as not shown.
                        filePathCallback = null;
                        Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        shouldOverrideDefaultMethod = false;
                    }
                } else {
                    shouldOverrideDefaultMethod = false;
                }
                return shouldOverrideDefaultMethod;
            }
        });

        // check for url
        if (getArguments().containsKey("URL")) {
            url = getArguments().getString("URL");
        }

        // Only load if we expect it
        if (!TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            webViewClient.loadUrlWithHeaders(webView, url, activity);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int intentRequestCode, int intentResultCode, Intent intentData) {
        // On Lollipop+ only request code 100 is handled and every other code is ignored; below
        // Lollipop code 1 feeds uploadMessage and any other code shows the failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (intentRequestCode == 100 && filePathCallback != null) {
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(intentResultCode, intentData));
                filePathCallback = null;
            }
        } else if (intentRequestCode == 1) {
            if (uploadMessage == null) {
                return;
            }
            // A cancelled result or missing data delivers null, e.g. RESULT_CANCELED sends null to
            // the page's upload request.
            Uri result = intentData == null || Activity.RESULT_OK != intentResultCode ? null : intentData.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page title replaces the activity title only when app branding is not used as the
        // title.
        if(!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            getActivity().setTitle(getTitle());
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is taken out of its container before destroy() so the view hierarchy no
            // longer references a destroyed view.
            webViewContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    public String getTitle() {
        return title;
    }

    private class FragmentWebViewClient extends WebViewClient {

        ProgressBar progressBar;
        WebView webView;
        BaseActivity activity;

        public FragmentWebViewClient(BaseActivity activity, WebView webView, ProgressBar progressBar) {
            this.activity = activity;
            this.webView = webView;
            this.progressBar = progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            AnalyticsUtil.logBreadcrumb("Trying to load - " + url);

            Uri parsedUri = Uri.parse(url);
            String invoiceIdOfPayFlowToPerform = null;
            String pageToOpen = null;
            try {
                invoiceIdOfPayFlowToPerform = parsedUri.getQueryParameter("native_pay_flow");
                pageToOpen = parsedUri.getQueryParameter("native_live_now");
            } catch (UnsupportedOperationException e) {
                AnalyticsUtil.reportException(e);
            }
            // The payment parameter takes precedence when both parameters are present.
            if(!TextUtils.isEmpty(invoiceIdOfPayFlowToPerform)) {
                openPaymentFlow(url, invoiceIdOfPayFlowToPerform);
            } else if (!TextUtils.isEmpty(pageToOpen)){
                Intent intent = NavigationActivity.getAuctionListIntent(activity, null, null);
                startActivity(intent);
                // Passing zero resources turns off the transition animation for the new activity.
                activity.overridePendingTransition(0, 0);
            } else {
                loadUrlWithHeaders(webView, url, activity);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, including each load started from
            // shouldOverrideUrlLoading, and reveals the WebView again.
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        protected void loadUrlWithHeaders(WebView webView, String url, BaseActivity activity) {
            // Headers are null unless the URL belongs to the browse site.
            Map<String, String> headers = buildHeaders(url);

            // Loads only when the URL is non-null, the activity is not finishing and the network
            // is available; otherwise an error dialog with an OK button is shown under this
            // fragment's TAG.
            if (url != null && !activity.isFinishing() && DeviceUtil.isNetworkAvailable(activity)) {
                webView.loadUrl(url, headers);
            } else {
                AlertDialogFragment.builderWithResIds(R.string.web_view_dialog_error_title, R.string.web_view_dialog_error_message)
                        .setPositiveBtnTextResId(android.R.string.ok)
                        .show(activity.getSupportFragmentManager(), TAG);
            }
        }

        private void openPaymentFlow(String url, String idOfInvoice) {
            // A missing cache entry is reported and the click falls back to plain web navigation
            // of the same URL.
            Invoice invoice = InvoiceCache.getInstance().findById(idOfInvoice);
            if(invoice != null) {
                PaymentsUtil.startPaymentFlow(activity, invoice, "My Orders Web");
            } else {
                AnalyticsUtil.reportException(new RuntimeException("Can't find the invoice, continue with web"));
                loadUrlWithHeaders(webView, url, activity);
            }
        }

        private Map<String, String> buildHeaders(String url) {
            Map<String, String> headers = null;
            // Only browse-site URLs get the network headers plus an X-Web-View-Request marker.
            if (isBrowseUrl(url)) {
                headers = NetworkUtils.getHeaders(true);
                headers.put("X-Web-View-Request", "true");
            }
            return headers;
        }

        @SuppressLint("DefaultLocale")
        private boolean isBrowseUrl(String url) {
            final String BROWSE_URL_WITHOUT_PROTOCOL = WebViewFragment.this
                    .getString(R.string.browse_url).toLowerCase();
            // Only the browse site itself, right after the scheme, gets the session headers.
            return !TextUtils.isEmpty(url)
                    && url.toLowerCase().replaceFirst("^https?://", "").startsWith(BROWSE_URL_WITHOUT_PROTOCOL);
        }
    }
}
