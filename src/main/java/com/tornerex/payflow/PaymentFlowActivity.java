/*
 * Collects a shopper's choices for one invoice and sends the payment. A payment summary fetched
 * from the server decides which choices are still needed, and showNextStep shows the first of
 * them: a seller question or variation, a payment method, a shipping address, or the submit
 * screen. Receivers, dialog callbacks, activity results and event-bus subscribers each write into
 * the shared paymentInputDetails or paymentSummary, then call showNextStep or onPaymentSummary
 * again. Android Pay runs as a masked wallet request and then a full wallet request, and Braintree
 * tokenizes the full wallet. Any nonce the Braintree fragment reports is posted with the input
 * details to execute the payment. onResume obtains the Braintree fragment and Google API client
 * that the wallet requests later use.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.GoogleApiClientException;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.Wallet;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.activities.BaseActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.CompletedPaymentSummary;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.payflow.model.PaymentInputDetails;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.receivers.PaymentNoteEnteredReceiver;
import com.tornerex.receivers.VariationSelectedReceiver;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs the pay flow for one invoice through four steps, chosen by showNextStep from the
 * server's payment summary and the user's input. Server results and Android Pay results both end
 * in onPaymentSummary, which picks the step again.
 */
public class PaymentFlowActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener,
        BraintreeResponseListener<Boolean>, SelectPaymentMethodDialog.OnPaymentMethodDialogComplete {
    /**
     * The class name serves as the prefix of both intent extra keys and as the name passed to the
     * Firebase start-trace hooks.
     */
    private static final String TAG = PaymentFlowActivity.class.getName();
    /**
     * Step values are what goToStep takes. A currentStep of -1 means no step has been
     * chosen yet.
     */
    static final int ANSWER_QUESTION = 0;
    static final int ADD_PAYMENT_METHOD = 1;
    static final int EDIT_ADDRESS = 2;
    static final int SUBMIT_PAYMENT = 3;
    /**
     * Keys that createIntent writes and onCreate reads. Both must stay in step with each other.
     */
    private static final String EXTRA_SOURCE = TAG + ".extra.source";
    private static final String EXTRA_INVOICE = TAG + ".extra.invoice";

    /**
     * Container that every step fragment replaces. Snackbars from the Braintree error listener are
     * anchored to it too.
     */
    @BindView(R.id.main_frame) FrameLayout mMainFrame;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;

    private int currentStep = -1;
    /**
     * Set to true only by onPayWithPaypal. While it is true, showNextStep skips
     * ADD_PAYMENT_METHOD even when the summary has no saved payment methods.
     */
    private boolean newPaymentRequested = false;
    /**
     * Set from the isReadyToPay answer and cleared on an Android Pay error. isAndroidPayReady
     * offers Android Pay only while this is true.
     */
    private boolean clientReady;
    /**
     * Screen the flow was opened from. It is read from the intent extras on every create,
     * including after a restore, and sent with the entry analytics events.
     */
    private String source;
    // Input
    private Invoice invoice;
    // Output
    private PaymentInputDetails paymentInputDetails = new PaymentInputDetails();
    // Produced by the masked wallet activity result.
    private MaskedWallet maskedWallet;
    // Payment summary from the server, updated as the activity results come in.
    private PaymentSummary paymentSummary;
    /**
     * Filled in by the getGoogleApiClient callbacks. The wallet request methods fetch it again
     * when it is null or neither connected nor connecting.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Looked up by tag or created in onResume. It receives Android Pay readiness checks,
     * tokenization and the nonce and error listeners.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Set when Braintree reports a nonce and cleared whenever a different payment route is chosen.
     * Payment analytics label a run as PayPal when this is set but maskedWallet is null.
     */
    private PaymentMethodNonce paymentMethodNonce;
    /**
     * Holds the submit fragment from its last use in showStep, so onPaymentSummary can push later
     * summary updates into it.
     */
    private SubmitPaymentFragment submitPaymentFragment;
    /**
     * Stores the chosen variation and advances. A variation id other than -1 stops the variation
     * question rule in showNextStep from matching again.
     */
    private VariationSelectedReceiver variationReceiver = new VariationSelectedReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnalyticsUtil.logBreadcrumb("PAYFLOW - Variation have been selected");
            paymentInputDetails.setVariationName(getVariationName(intent));
            paymentInputDetails.setVariationId(getVariationId(intent));
            showNextStep();
        }
    };
    /**
     * Stores the typed note and advances. A non-empty note stops the prompt question rule in
     * showNextStep from matching again.
     */
    private PaymentNoteEnteredReceiver paymentNoteReceiver = new PaymentNoteEnteredReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnalyticsUtil.logBreadcrumb("PAYFLOW - Question have been answered");
            paymentInputDetails.setNote(getNote(intent));
            showNextStep();
        }
    };

    /**
     * Braintree calls this once tokenization succeeds. The nonce string goes into the shared input
     * details, and the execute-payment post is sent right away. A non-cancelable progress dialog
     * then stays up until onPaymentCompleted or onError2 dismisses it.
     */
    private PaymentMethodNonceCreatedListener nonceCreatedListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            AnalyticsUtil.logBreadcrumb("PAYFLOW - Payment Method Nonce Created! Type: " + paymentMethodNonce.getTypeLabel());
            PaymentFlowActivity.this.paymentMethodNonce = paymentMethodNonce;
            paymentInputDetails.setNonce(paymentMethodNonce.getNonce());
            restServiceManager.postExecutePayment(paymentInputDetails);

            ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false).showDialog(
                    getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
    };

    /**
     * Every Braintree error is reported. The user sees a snackbar and an error event is tracked
     * only when the error is not a Google API client error and a summary has already loaded.
     */
    private BraintreeErrorListener errorListener = new BraintreeErrorListener() {
        @Override
        public void onError(Exception error) {
            if (!(error instanceof GoogleApiClientException) && paymentSummary != null) {
                DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
                Snackbar.make(mMainFrame, R.string.oops_something_bad_happened, Snackbar.LENGTH_LONG).show();
                // Stays -1 unless Braintree returned an HTTP response. In that case it becomes
                // that response's status code, for example 422.
                int errorCode = -1;
                if (error instanceof ErrorWithResponse) {
                    ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
                    errorCode = errorWithResponse.getStatusCode();
                }
                // A non-null masked wallet labels the error as Android Pay. Any other case is
                // labeled as PayPal.
                TornerexAnalytics.track((maskedWallet != null ? UserEventBuilder.create("user_pay_with_android_pay_bt_error") :
                        UserEventBuilder.create("user_pay_with_paypal_bt_error"))
                        .setLotId(paymentSummary.getLotId())
                        .put("error_code", errorCode)
                        .put("invoice_id", paymentSummary.getInvoiceId())
                        .build(), PaymentFlowActivity.this);
            }
            AnalyticsUtil.reportException(error);
        }
    };

    /**
     * Returns null, rather than throwing, when the context or invoice is null or the source is
     * empty. Callers must check for null before starting the activity.
     */
    public static @Nullable Intent createIntent(
            @NonNull final Context context, @NonNull Invoice invoice, @NonNull String source) {
        Intent result = null;
        // The checks run despite the @NonNull hints, which the compiler does not enforce.
        if (context != null && invoice != null && !TextUtils.isEmpty(source)) {
            AnalyticsUtil.logBreadcrumb("PAYFLOW - Starting flow for invoice #" + invoice + " from " + source);
            AnalyticsUtil.logPayflowEnter(source);
            result = new Intent(context, PaymentFlowActivity.class);
            result.putExtra(EXTRA_INVOICE, invoice);
            result.putExtra(EXTRA_SOURCE, source);
        } else {
            AnalyticsUtil.reportException(new IllegalArgumentException("context || invoice || source is null"));
        }
        return result;
    }

    /**
     * Runs before onResume, which uses invoice and paymentSummary. Both must therefore be set here
     * from either the intent or the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance start trace hook
        AppStartTrace.setLauncherActivityOnCreateTime(TAG);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_flow);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        source = extras.getString(EXTRA_SOURCE);
        // On a first launch only the intent is available, and entering the flow is tracked once.
        // The invoice id must parse as a long, or parseLong throws.
        if (savedInstanceState == null) {
            invoice = extras.getParcelable(EXTRA_INVOICE);
            TornerexAnalytics.track(
                    UserEventBuilder.create("user_enter_payflow")
                            .put("invoice_id", Long.parseLong(invoice.getId()))
                            .setLotId(Long.valueOf(invoice.getLotId()))
                            .put("source", source)
                            .build(), this);
        } else {
            // After a restore, the saved summary and step usually make the loading spinner
            // unnecessary. It is hidden straight away instead of waiting for showStep.
            mProgressBar.setVisibility(View.GONE);
            invoice = savedInstanceState.getParcelable("invoice");
            currentStep = savedInstanceState.getInt("current_step", -1);
            maskedWallet = savedInstanceState.getParcelable("masked_wallet");
            paymentSummary = savedInstanceState.getParcelable("payment_summary");
            paymentInputDetails = savedInstanceState.getParcelable("payment_input_details");
            AnalyticsUtil.logBreadcrumb("PAYFLOW - Activity restored from previous state. State: " + currentStep);
        }
        // Needs invoice to be non-null, which holds for both branches above.
        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(invoice.getTitle());
        }
    }

    /**
     * The keys must match the ones onCreate reads back. Only these five fields survive recreation.
     * The others start from their defaults or are rebuilt in onResume.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("payment_input_details", paymentInputDetails);
        outState.putParcelable("payment_summary", paymentSummary);
        outState.putInt("current_step", currentStep);
        outState.putParcelable("invoice", invoice);
        outState.putParcelable("masked_wallet", maskedWallet);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Firebase Performance start trace hook
        AppStartTrace.setLauncherActivityOnResumeTime(TAG);
        super.onResume();
        // Runs on every resume. onSuccess2 repeats it after the invoice list is refreshed.
        clearUnpaidInvoiceCount();
        // The receivers are live only between onResume and onPause. Broadcasts sent while paused
        // are not handled here.
        PaymentNoteEnteredReceiver.register(this, paymentNoteReceiver);
        VariationSelectedReceiver.register(this, variationReceiver);
        // Uses the platform fragment manager, not the support one, with Braintree's own tag. That
        // way a fragment kept across recreation is reused instead of duplicated.
        braintreeFragment = (BraintreeFragment) getFragmentManager()
                .findFragmentByTag("com.braintreepayments.api.BraintreeFragment");
        if (braintreeFragment == null) {
            try {
                braintreeFragment = BraintreeFragment.newInstance(
                        this, TornerexApplication.getApiKey());
                // On a fresh fragment, the summary is not fetched here. It waits until the Google
                // API client arrives and isReadyToPay answers through onResponse, so clientReady
                // is known before the payment method dialog can appear.
                braintreeFragment.getGoogleApiClient(new BraintreeResponseListener<GoogleApiClient>() {
                    @Override
                    public void onResponse(GoogleApiClient client) {
                        googleApiClient = client;
                        AndroidPay.isReadyToPay(braintreeFragment, PaymentFlowActivity.this);
                    }
                });
                // Both listeners are attached only when the fragment is created here. onDestroy
                // detaches them.
                braintreeFragment.addListener(nonceCreatedListener);
                braintreeFragment.addListener(errorListener);
            } catch (InvalidArgumentException e) {
                AnalyticsUtil.reportException(e);
                // When the fragment cannot be created, the readiness callback never arrives, so
                // the summary is fetched directly. clientReady stays false.
                if (paymentSummary == null) {
                    restServiceManager.getPaymentSummary(invoice);
                }
            }
        } else if (paymentSummary == null) {
            // An existing fragment skips the readiness check. The summary is fetched only if none
            // was restored or already received.
            restServiceManager.getPaymentSummary(invoice);
        }
        // Paired with the removal in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Unregisters what onResume registered, so the note and variation receivers stay off while the
     * activity is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PaymentNoteEnteredReceiver.unregister(this, paymentNoteReceiver);
        VariationSelectedReceiver.unregister(this, variationReceiver);
    }

    /**
     * Detaching the listeners stops a retained Braintree fragment from calling back into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (braintreeFragment != null ) {
            braintreeFragment.removeListener(nonceCreatedListener);
            braintreeFragment.removeListener(errorListener);
        }
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * Up navigation leaves the flow for the parent activity declared for this one, not for the
     * previous step.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (requestCode) {
            // Result of the address screen started by showStep with the same code 170.
            case 170:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AnalyticsUtil.logBreadcrumb("PAYFLOW - Mailing Address created");
                        // On success, the selected index defaults to 0 when the extra is missing.
                        // For example, a list of two addresses with index 1 uses the second
                        // address.
                        List<MailingAddress> mailingAddresses = data.getParcelableArrayListExtra(
                                "com.tornerex.mailing_ddresses");
                        int index = data.getIntExtra(
                                "com.tornerex.mailing_ddress_selection_index", 0);
                        paymentInputDetails.setShippingAddress(mailingAddresses.get(index));
                        // The server recomputes the summary for the new address. The reply comes
                        // back through onPaymentSummary, which dismisses this dialog and advances
                        // the step.
                        restServiceManager.getPaymentSummaryWithDetails(invoice, paymentInputDetails);
                        ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false)
                                .showDialog(fragmentManager, ProgressDialogFragment.TAG);
                        break;
                    default:
                        AnalyticsUtil.logBreadcrumb("PAYFLOW - Mailing Address creation cancelled");
                        // A cancelled address screen may have been reached from submit with an
                        // empty back stack. If so, this resets the step to the question so the
                        // next showNextStep redraws it.
                        onBackStackChanged();
                }
                break;
            // Result of the masked wallet request started in requestMaskedWallet with the same
            // code 181.
            case 181:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                        // contains below uses MailingAddress equality to find whether the wallet's
                        // address is already on file.
                        MailingAddress mailingAddress = MailingAddress.from(maskedWallet.e());
                        List<MailingAddress> shippingAddresses = paymentSummary.getShippingAddresses();
                        // An unknown address is posted to the server first. The
                        // MaskedWalletMailingAddress subscriber then makes it the only shipping
                        // address and re-fetches the summary.
                        if (!shippingAddresses.contains(mailingAddress)) {
                            restServiceManager.maskedWalletMailingAddress(
                                    new MaskedWalletMailingAddress(maskedWallet, mailingAddress));
                            ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false)
                                    .showDialog(fragmentManager, ProgressDialogFragment.TAG);
                        } else {
                            // Uses the summary's own equal instance rather than the one built from
                            // the wallet.
                            int selectedPosition = shippingAddresses.indexOf(mailingAddress);
                            paymentInputDetails.setShippingAddress(shippingAddresses.get(selectedPosition));
                            // Clearing the method lets onPaymentSummary refill it from the
                            // summary's selected method. Because maskedWallet is now set,
                            // showNextStep no longer stops at ADD_PAYMENT_METHOD.
                            paymentInputDetails.setPaymentMethod((PaymentMethod) null);
                            newPaymentRequested = false;
                            // Re-runs the summary logic with the held summary and no server call.
                            // With the submit fragment present, this also reveals its Android Pay
                            // button.
                            onPaymentSummary(paymentSummary);
                        }
                        break;
                    // Cancelling only logs. The masked wallet stays null and the current step is
                    // unchanged.
                    case Activity.RESULT_CANCELED:
                        AnalyticsUtil.logBreadcrumb("PAYFLOW - Masked Wallet Request cancelled.");
                        break;
                    // Any other result code is treated as a wallet failure.
                    default:
                        handleAndroidPayError(data);
                        break;
                }
                break;
            // Result of the full wallet request started in requestFullWallet with the same code
            // 180.
            case 180:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        FullWallet fullWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
                        // Braintree reports the outcome to nonceCreatedListener, which executes
                        // the payment, or to errorListener.
                        AndroidPay.tokenize(braintreeFragment, fullWallet);
                        break;
                    case Activity.RESULT_CANCELED:
                        AnalyticsUtil.logBreadcrumb("PAYFLOW - Full Wallet Request cancelled.");
                        break;
                    default:
                        handleAndroidPayError(data);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * An error code of -1 means the extra was absent, and then nothing happens. Any real code
     * clears clientReady, so later payment method dialogs stop offering Android Pay.
     */
    private void handleAndroidPayError(final Intent data) {
        int errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
        if (errorCode != -1) {
            clientReady = false;
            AnalyticsUtil.reportException(new RuntimeException("AndroidPay failed. Error: " + errorCode));
            TornerexAnalytics.track(
                    UserEventBuilder.create("user_pay_with_android_pay_ap_error")
                            .put("error_code", errorCode)
                            .setLotId(paymentSummary.getLotId())
                            .put("invoice_id", paymentSummary.getInvoiceId())
                            .build(), PaymentFlowActivity.this);
        }
    }

    /**
     * Picking a stored or new method drops any Android Pay or PayPal state. This keeps analytics
     * and showNextStep from treating the payment as one of those routes.
     */
    @Override
    public void onPaymentMethodSelected(@NonNull final PaymentMethod paymentMethod) {
        maskedWallet = null;
        newPaymentRequested = false;
        paymentMethodNonce = null;
        paymentInputDetails.setPaymentMethod(paymentMethod);
        List<PaymentMethod> payments = paymentSummary.getPaymentMethods();
        // Appending a new method makes the list non-empty, so showNextStep moves past
        // ADD_PAYMENT_METHOD. Equality prevents duplicates when an existing method is re-picked.
        if (!payments.contains(paymentMethod)) {
            payments.add(paymentMethod);
        }
        // Feeds the locally changed summary through the normal update path, which also refreshes
        // an existing submit fragment.
        onPaymentSummary(paymentSummary);
    }

    /**
     * Answer to the isReadyToPay check started in onResume. The flag is stored as given.
     */
    @Override
    public void onResponse(Boolean donutsForEveryone) {
        clientReady = donutsForEveryone;
        // The first summary fetch is started here, after readiness is known, unless a summary was
        // restored or has already arrived.
        if (PaymentFlowActivity.this.paymentSummary == null) {
            restServiceManager.getPaymentSummary(invoice);
        }
    }

    /**
     * Chosen from the payment method dialog. The selected method and any Android Pay or earlier
     * nonce are cleared, so the payment will use a new PayPal nonce.
     */
    @Override
    public void onPayWithPaypal() {
        paymentInputDetails.setPaymentMethod((PaymentMethod) null);
        paymentMethodNonce = null;
        // Lets showNextStep go on to the address or submit step even with no saved methods. The
        // submit fragment receives the same flag through updatePaymentSummary.
        newPaymentRequested = true;
        maskedWallet = null;
        showNextStep();
    }

    /**
     * An empty back stack with a note or variation entered means Back returned from submit to the
     * question. Setting the step without redrawing makes the next showNextStep see a changed
     * step and show it.
     */
    @Override
    public void onBackStackChanged() {
        // The step is set without redrawing. The next showNextStep sees that the step changed and
        // shows it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 &&
                (paymentInputDetails.getVariationId() != -1 || !TextUtils.isEmpty(paymentInputDetails.getNote()))) {
            currentStep = ANSWER_QUESTION;
        }
    }

    /**
     * Called with a new payment summary from the server, and whenever a local change
     * (payment method, shipping address, Android Pay result) has to be reflected.
     * Updates the payment input details and moves the flow to the right step.
     *
     * @param paymentSummary the current payment summary
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentSummary(@NonNull final PaymentSummary paymentSummary) {
        AnalyticsUtil.logBreadcrumb("PAYFLOW - Payment summary updated");
        // The progress dialog is dismissed in both branches. Only an Android Pay run with a submit
        // fragment already present also reveals the Android Pay button.
        if (maskedWallet != null && submitPaymentFragment != null) {
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
            submitPaymentFragment.showAndroidPayButton();
        } else {
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
        // A null field means this is the first summary this activity has received or restored. The
        // success event is therefore tracked once per flow, not on every refresh.
        if (this.paymentSummary == null) {
            TornerexAnalytics.track(
                    UserEventBuilder
                            .create("user_enter_payflow_success")
                            .put("invoice_id", paymentSummary.getInvoiceId())
                            .setLotId(paymentSummary.getLotId())
                            .put("source", source)
                            .build(), this);
        }
        this.paymentSummary = paymentSummary;
        paymentInputDetails.setLotId(this.paymentSummary.getLotId());
        paymentInputDetails.setInvoiceId(this.paymentSummary.getInvoiceId());

        // The summary's defaults fill only empty fields, so a method or address the user picked
        // survives a refresh from the server.
        if (paymentInputDetails.getPaymentMethod() == null) {
            paymentInputDetails.setPaymentMethod(this.paymentSummary.getSelectedPaymentMethod());
        }
        if (paymentInputDetails.getShippingAddress() == null) {
            paymentInputDetails.setShippingAddress(this.paymentSummary.getDefaultShippingAddress());
        }
        // showNextStep redraws only on a step change, so an existing submit fragment still
        // needs the update below.
        showNextStep();
        if (submitPaymentFragment != null) {
            submitPaymentFragment.updatePaymentSummary(
                    this.paymentSummary, maskedWallet, newPaymentRequested);
        }
    }

    /**
     * Final success path. The activity finishes with result code 12 after opening the order
     * confirmation page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentCompleted(@NonNull final CompletedPaymentSummary completedPaymentSummary) {
        AnalyticsUtil.logBreadcrumb("PAYFLOW - Payment execute succeeded");
        // Remembers whether this payment went through Android Pay, going by whether a masked
        // wallet is held.
        SharedPreferencesUtil.setAndroidPayEnabled(maskedWallet != null);
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        // The event is chosen in order: a masked wallet means Android Pay, otherwise a nonce means
        // PayPal, and anything else is counted as a card payment.
        TornerexAnalytics.track((maskedWallet != null ? UserEventBuilder.create("user_pay_with_android_pay_success") :
                paymentMethodNonce != null ? UserEventBuilder.create("user_pay_with_paypal_success") :
                UserEventBuilder.create("user_pay_with_cc_success"))
                .setLotId(paymentSummary.getLotId())
                .put("invoice_id", paymentSummary.getInvoiceId())
                .build(), this);
        // Refreshes invoices so the paid one is no longer unpaid. onSuccess2 then clears the
        // unpaid count.
        getRestServiceManager().getInvoices();
        startActivity(WebViewActivity.createIntent(this, completedPaymentSummary.getUrl(),
                getString(R.string.order_confirmation)));
        setResult(12);
        finish();
    }

    /**
     * Follows the server accepting the Android Pay address. The address list becomes just that
     * address before the summary is recomputed, and the progress dialog waits for
     * onPaymentSummary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaskedWalletMailingAddressAdded(@NonNull final MaskedWalletMailingAddress maskedWalletMailingAddress) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clears the list and refills it in place, which changes the list object the summary
        // already holds.
        paymentSummary.getShippingAddresses().clear();
        paymentSummary.getShippingAddresses().add(maskedWalletMailingAddress.getMailingAddress());
        paymentInputDetails.setShippingAddress(maskedWalletMailingAddress.getMailingAddress());
        restServiceManager.getPaymentSummaryWithDetails(invoice, paymentInputDetails);
        ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false)
                .showDialog(fragmentManager, ProgressDialogFragment.TAG);
    }

    /**
     * The summary's addresses are replaced with the received list in place. The shipping address
     * is then reset to whatever the summary reports as default for that list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailingAddressAdded(@NonNull final List<MailingAddress> mailingAddressList) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        paymentSummary.getShippingAddresses().clear();
        paymentSummary.getShippingAddresses().addAll(mailingAddressList);
        paymentInputDetails.setShippingAddress(paymentSummary.getDefaultShippingAddress());
        restServiceManager.getPaymentSummaryWithDetails(invoice, paymentInputDetails);
        ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false)
                .showDialog(fragmentManager, ProgressDialogFragment.TAG);
    }

    /**
     * Only the invoice refresh is acted on. Other successful operations are ignored here.
     */
    @Override
    public void onSuccess2(final UUID uuid, final String operation, final Parcelable payload) {
        switch (operation) {
            case "get_invoices":
                clearUnpaidInvoiceCount();
                break;
            default:
        }
    }

    /**
     * The payload must be an ErrorResponse, or this cast throws. The operation string decides what
     * is reported before the shared error handling below.
     */
    @Override
    public void onError2(final UUID uuid, final String operation, final Parcelable payload) {
        ErrorResponse errorResponse = (ErrorResponse) payload;
        switch (operation) {
            case "post_execute_payment":
                AnalyticsUtil.reportException(
                        new RuntimeException(
                                String.format(Locale.US, "Payment failed Error code - %d + Error Message - %s",
                                        errorResponse.getHttpStatus(), errorResponse.getMessage())));
                TornerexAnalytics.track((maskedWallet != null ? UserEventBuilder.create("user_pay_with_android_pay_th_error") :
                        paymentMethodNonce != null ? UserEventBuilder.create("user_pay_with_paypal_th_error") :
                                UserEventBuilder.create("user_pay_with_cc_th_error"))
                        .setLotId(paymentSummary.getLotId())
                        .put("error_code", errorResponse.getHttpStatus())
                        .put("invoice_id", paymentSummary.getInvoiceId())
                        .put("is_network_error", errorResponse.isNetworkError())
                        .build(), this);
                break;
            case "post_payment_methods":
                AnalyticsUtil.reportException(
                        new RuntimeException(
                                String.format(Locale.US, "Adding payment method failed Error code - %d + Error Message - %s",
                                        errorResponse.getHttpStatus(), errorResponse.getMessage())));
                break;
            case "get_payment_summary":
                // A failed summary fetch is tracked as a failed flow entry only when no summary
                // was ever loaded.
                if (paymentSummary == null) {
                    TornerexAnalytics.track(
                            UserEventBuilder
                                    .create("user_enter_payflow_th_error")
                                    .put("is_network_error", errorResponse.isNetworkError())
                                    .put("invoice_id", Long.valueOf(invoice.getId()))
                                    .put("error_code", errorResponse.getHttpStatus())
                                    .put("source", source)
                                    .build(), this);
                }
                break;
            default:
        }
        // Each failure ends any progress dialog opened for the request.
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        // Errors with a server message are shown in a dialog. Network errors and errors without a
        // message go to the base activity's handling.
        if (!errorResponse.isNetworkError() && !TextUtils.isEmpty(errorResponse.getMessage())) {
            AlertDialogFragment.builderWithText(getString(R.string.error), errorResponse.getMessage())
                    .setPositiveBtnTextResId(R.string.ok_caps)
                    .show(getSupportFragmentManager(), AlertDialogFragment.TAG)
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Dismissing the alert retries the first summary fetch when there is
                            // still no summary. Otherwise it re-shows the current step.
                            if (PaymentFlowActivity.this.paymentSummary == null) {
                                PaymentFlowActivity.this.restServiceManager.getPaymentSummary(invoice);
                            } else {
                                showNextStep();
                            }

                        }
                    });
        } else {
            super.onError2(uuid, operation, payload);
        }
    }

    /**
     * Picks the first unmet step; order matters. Needs a non-null summary. Example: variations
     * [A], prompt null, variation id 5, methods [card], no addresses gives EDIT_ADDRESS. Null
     * variations are treated like empty ones. With both a prompt and variations, neither question
     * rule applies.
     */
    public void showNextStep() {
        // The previous step is kept so only real step changes trigger a redraw, apart from the
        // payment method step.
        int prevStep = currentStep;
        // The first question rule needs a prompt, no variations, and an empty note. For example,
        // prompt "Size?", variations null and note "" gives ANSWER_QUESTION.
        if ((paymentSummary.getVariations() == null || paymentSummary.getVariations().isEmpty())
                && paymentSummary.getPrompt() != null && TextUtils.isEmpty(paymentInputDetails.getNote())) {
            currentStep = ANSWER_QUESTION;
        } else if (paymentSummary.getPrompt() == null && paymentSummary.getVariations() != null && !paymentSummary.getVariations().isEmpty() && paymentInputDetails.getVariationId() == -1) {
            currentStep = ANSWER_QUESTION;
        } else if (maskedWallet == null && !newPaymentRequested && (paymentSummary.getPaymentMethods() == null
                || paymentSummary.getPaymentMethods().isEmpty())) {
            currentStep = ADD_PAYMENT_METHOD;
        } else if (paymentSummary.getShippingAddresses() == null
                || paymentSummary.getShippingAddresses().isEmpty()) {
            currentStep = EDIT_ADDRESS;
        } else {
            currentStep = SUBMIT_PAYMENT;
        }
        // The payment method step is shown again every time, the others only when the step changed.
        if (currentStep == ADD_PAYMENT_METHOD || currentStep != prevStep) {
            // For example, with prompt "Size?", note "M", no saved methods, no masked wallet and
            // no PayPal request, every call lands on ADD_PAYMENT_METHOD and shows the dialog
            // again.
            showStep();
        }
    }

    /**
     * Forces a step regardless of the summary and always redraws. A later showNextStep may move
     * away again if its rules disagree.
     */
    public void goToStep(int step) {
        currentStep = step;
        showStep();
    }

    /**
     * Returns the live object this activity keeps, not a copy, so callers' changes feed straight
     * into the next summary request.
     */
    public PaymentInputDetails getPaymentInputDetails() {
        return paymentInputDetails;
    }

    /**
     * Both this activity's readiness flag and the app variant's Android Pay switch must be on.
     */
    public boolean isAndroidPayReady() {
        return clientReady && AssetManager.getInstance().getVariants().isAndroidPay();
    }

    public MaskedWallet getMaskedWallet() {
        return maskedWallet;
    }

    public BraintreeFragment getBraintreeFragment() {
        return braintreeFragment;
    }

    /**
     * After clearing, showNextStep can stop at ADD_PAYMENT_METHOD again, and payment analytics no
     * longer count the payment as Android Pay.
     */
    public void clearMaskedWallet() {
        maskedWallet = null;
    }

    /**
     * Draws whatever currentStep names. It needs a non-null summary for every step except -1,
     * which only leaves the spinner up.
     */
    private void showStep() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (currentStep != -1) {
            mProgressBar.setVisibility(View.GONE);
        }
        // A finishing activity or destroyed fragment manager skips drawing, since events can still
        // arrive after the screen is gone.
        if (!isFinishing() && fragmentManager != null && !fragmentManager.isDestroyed()) {
            switch (currentStep) {
                case ANSWER_QUESTION:
                    AnalyticsUtil.logBreadcrumb("PAYFLOW - Showing Seller Question");
                    final FragmentTransaction answerQuestionStep = fragmentManager.beginTransaction();
                    // Variations take priority over the prompt here. Both fragments use the same
                    // tag, so either one replaces the other.
                    if (paymentSummary.getVariations() != null && paymentSummary.getVariations().size() > 0) {
                        answerQuestionStep.replace(R.id.main_frame,
                                SelectVariationFragment.newInstance(paymentSummary, paymentInputDetails.getVariationId(), paymentInputDetails.getVariationName()),
                                AnswerSellerQuestionFragment.class.getName()).commitAllowingStateLoss();
                    } else {
                        answerQuestionStep.replace(R.id.main_frame,
                                AnswerSellerQuestionFragment.newInstance(paymentSummary, paymentInputDetails.getNote()),
                                AnswerSellerQuestionFragment.class.getName()).commitAllowingStateLoss();
                    }
                    break;
                case ADD_PAYMENT_METHOD:
                    // The dialog calls back into onPaymentMethodSelected or onPayWithPaypal.
                    // PayPal is offered per the summary, and Android Pay per isAndroidPayReady.
                    PaymentsUtil.showSelectPaymentMethodDialog(fragmentManager,
                            new SelectPaymentMethodDialog.Builder()
                                    .setShowPaypal(paymentSummary.hasPaypal())
                                    .setAndroidPayReady(isAndroidPayReady())
                                    .setPaymentSummary(paymentSummary),
                            this);
                    break;
                case EDIT_ADDRESS:
                    AnalyticsUtil.logBreadcrumb("PAYFLOW - Showing Get Mailing Address");
                    // Its result comes back to onActivityResult under code 170.
                    startActivityForResult(
                            ManageAddressesActivity.createIntentWithSummary(
                                    this,
                                    true,
                                    paymentSummary),
                            170);
                    break;
                case SUBMIT_PAYMENT:
                    AnalyticsUtil.logBreadcrumb("PAYFLOW - Showing Submit Payment");
                    // Reusing the tagged fragment keeps its state and gives it the latest summary
                    // instead of building a new one.
                    submitPaymentFragment = (SubmitPaymentFragment) fragmentManager.findFragmentByTag(SubmitPaymentFragment.fragmentClassName);
                    if (submitPaymentFragment != null) {
                        submitPaymentFragment.updatePaymentSummary(paymentSummary, maskedWallet, newPaymentRequested);
                    } else {
                        submitPaymentFragment = SubmitPaymentFragment.newInstance(invoice, paymentSummary, maskedWallet, newPaymentRequested);
                    }
                    final FragmentTransaction submitPaymentStep = fragmentManager.beginTransaction();
                    submitPaymentStep.replace(R.id.main_frame, submitPaymentFragment,
                            SubmitPaymentFragment.fragmentClassName);
                    // The submit screen goes on the back stack only when a question step came
                    // before it, so Back returns there and onBackStackChanged resets the step.
                    if (!TextUtils.isEmpty(paymentSummary.getPrompt()) || (paymentSummary.getVariations() != null && !paymentSummary.getVariations().isEmpty())) {
                        submitPaymentStep.addToBackStack(SubmitPaymentFragment.fragmentClassName);
                    }
                    // Allowing state loss lets steps triggered by late async results commit after
                    // state has been saved, instead of throwing. Such a commit may not survive
                    // recreation.
                    submitPaymentStep.commitAllowingStateLoss();
                    break;
                default:
            }
        }
    }

    /**
     * When the client is missing or disconnected, this fetches a client from the Braintree
     * fragment and calls itself again once it arrives.
     */
    public void requestMaskedWallet() {
        if (googleApiClient == null || (!googleApiClient.isConnected() && !googleApiClient.isConnecting())) {
            braintreeFragment.getGoogleApiClient(new BraintreeResponseListener<GoogleApiClient>() {
                @Override
                public void onResponse(GoogleApiClient googleApiClient) {
                    PaymentFlowActivity.this.googleApiClient = googleApiClient;
                    requestMaskedWallet();
                }
            });
        } else {
            // The request is built from the merchant name, Braintree's tokenization parameters and
            // logging params, and the summary's currency code, total and cart.
            AndroidPay.getTokenizationParameters(braintreeFragment, new TokenizationParametersListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onResult(PaymentMethodTokenizationParameters paymentMethodTokenizationParameters,
                        Collection<Integer> loggingParams) {
                    MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest.a()
                            .c(getString(R.string.merchant_name))
                            .a(paymentMethodTokenizationParameters)
                            .b(paymentSummary.getCurrencyCode())
                            .a(paymentSummary.getTotal())
                            .b(loggingParams)
                            .a(paymentSummary.createWalletCart())
                            .b(true)
                            .a();
                    AnalyticsUtil.logBreadcrumb("PAYFLOW - Starting MASKED wallet request");
                    // The outcome returns through onActivityResult under code 181.
                    Wallet.b.a(googleApiClient, maskedWalletRequest, 181);
                }
            });
        }
    }

    /**
     * Needs a non-null masked wallet from an earlier successful masked wallet request, since the
     * request is built from it. Like requestMaskedWallet, it first makes sure the client is
     * usable.
     */
    public void requestFullWallet() {
        if (googleApiClient == null || (!googleApiClient.isConnected() && !googleApiClient.isConnecting())) {
            braintreeFragment.getGoogleApiClient(new BraintreeResponseListener<GoogleApiClient>() {
                @Override
                public void onResponse(GoogleApiClient googleApiClient) {
                    PaymentFlowActivity.this.googleApiClient = googleApiClient;
                    requestFullWallet();
                }
            });
        } else {
            // Full wallet request
            FullWalletRequest fullWalletRequest = FullWalletRequest.a()
                    .b(maskedWallet.b())
                    .a(maskedWallet.a())
                    .a(paymentSummary.createWalletCart())
                    .a();
            AnalyticsUtil.logBreadcrumb("PAYFLOW - Starting FULL wallet request");
            // The outcome returns through onActivityResult under code 180, where a successful full
            // wallet is tokenized.
            Wallet.b.a(googleApiClient, fullWalletRequest, 180);
        }
    }

    @Override
    protected void onStart() {
        // Firebase Performance start trace hook
        AppStartTrace.setLauncherActivityOnStartTime(TAG);
        super.onStart();
    }
}
