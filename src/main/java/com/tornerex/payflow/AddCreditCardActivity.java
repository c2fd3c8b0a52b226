/*
 * Collects card number, expiry, CVV and postal code, tokenizes them with Braintree, and returns
 * the resulting PaymentMethod to the caller as an activity result. A Stripe Card object is used
 * only locally. The text watchers feed it each field so they can detect the brand, size the number
 * field, colour an invalid number and move focus, and the CVV validator holds the same instance. A
 * submission can start from the zip field's Done key, the floating button or the save menu item.
 * It runs the form validators, starts Braintree tokenization and shows a blocking progress dialog.
 * A created nonce is handed to restServiceManager.postPaymentMethods, onNewPaymentMethod later
 * sets RESULT_OK and finishes, and Braintree or server errors dismiss the dialog and show an
 * alert.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.stripe.android.model.Card;
import com.tornerex.R;
import com.tornerex.activities.UpButtonAsBackActivity;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.validator.CreditCardCvcValidator;
import com.tornerex.validator.CreditCardExpiryValidator;
import com.tornerex.validator.CreditCardNumberValidator;
import com.tornerex.validator.FormValidator;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Credit Card add screen
 */
public class AddCreditCardActivity extends UpButtonAsBackActivity {
    private static final String TAG = AddCreditCardActivity.class.getName();
    /**
     * Result-intent key under which onNewPaymentMethod returns the new PaymentMethod; the
     * class-name prefix keeps it distinct from other extras.
     */
    public static final String paymentMethodExtra = TAG + ".extra.payment_method";
    /**
     * Input key read in onCreate; the summary may be absent, and every use of it is a null-guarded
     * analytics call.
     */
    public static final String paymentSummaryExtra = TAG + ".extra.payment_summary";

    private EditText cardNumberField, expirationField, cvvField, zipField;
    /**
     * Stripe card model used only for brand detection and local checks; the watchers mutate it
     * field by field rather than rebuilding it.
     */
    private Card card;

    private BraintreeFragment braintreeFragment;
    private FormValidator formValidator = new FormValidator();
    /**
     * Both limits are read from integer resources in setupValidators; cvvMaxLength decides when an
     * American Express CVV counts as complete, and expiryMaxLength decides when the expiry text is
     * parsed into the card.
     */
    private int cvvMaxLength;
    private int expiryMaxLength;

    /**
     * Set when the save menu item starts a submission and cleared on local validation failure,
     * nonce creation or a Braintree error; only the menu path checks it.
     */
    private boolean submitting = false;

    private PaymentSummary paymentSummary;

    /**
     * paymentSummary may be null; the screen then behaves the same but sends no analytics events.
     */
    public static Intent newIntent(@NonNull Context context, @Nullable PaymentSummary paymentSummary) {
        Intent intent = new Intent(context, AddCreditCardActivity.class);
        intent.putExtra(AddCreditCardActivity.paymentSummaryExtra, paymentSummary);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tornerex.jewelry.R.layout.activity_add_credit_card);
        paymentSummary = getIntent().getParcelableExtra(paymentSummaryExtra);

        // Log make sure it's not a configuration change happening
        if (savedInstanceState == null && paymentSummary != null) {
            TornerexAnalytics.track(UserEventBuilder.create("user_new_credit_card")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .build(), this);
        }
        // Created empty before setupValidators, which hands this same instance to
        // CreditCardCvcValidator; the watchers then fill in number, expiry and CVC as the user
        // types.
        card = new Card(null, null, null, null);

        cardNumberField = (EditText) findViewById(com.tornerex.jewelry.R.id.edit_cc_number);
        cardNumberField.addTextChangedListener(cardNumberWatcher);

        expirationField = (EditText) findViewById(com.tornerex.jewelry.R.id.edit_cc_expiration);
        expirationField.addTextChangedListener(expirationWatcher);

        cvvField = (EditText) findViewById(com.tornerex.jewelry.R.id.edit_cc_cvv);
        cvvField.addTextChangedListener(cvvWatcher);

        zipField = (EditText) findViewById(com.tornerex.jewelry.R.id.edit_zip);
        // Done on the last field submits directly, so the keyboard alone can finish the form.
        zipField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPayment();
                    return true;
                } else {
                    return false;
                }
            }
        });

        setupValidators();

        // If the API key is rejected, the exception is only logged and neither the nonce nor the
        // error listener is attached.
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, TornerexApplication.getApiKey());
            braintreeFragment.addListener(nonceCreatedListener);
            braintreeFragment.addListener(errorListener);
        } catch (InvalidArgumentException e) {
            AnalyticsUtil.logException(e);
        }

        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getString(com.tornerex.jewelry.R.string.add_credit_card));
        }

        // Material-design variants submit through the floating button; other variants get the save
        // menu item in onPrepareOptionsMenu instead.
        if (AssetManager.getInstance().getVariants().isMaterialDesign()) {
            FloatingActionButton button = (FloatingActionButton) findViewById(com.tornerex.jewelry.R.id.fab);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPayment();
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shown only for non-material variants, which have no floating button; the null check
        // covers menus that lack the item.
        if (!AssetManager.getInstance().getVariants().isMaterialDesign()) {
            MenuItem saveItem = menu.findItem(com.tornerex.jewelry.R.id.action_save);
            if (saveItem != null) {
                saveItem.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case com.tornerex.jewelry.R.id.action_save:
                // A second tap while a submission is in flight is ignored; submitPayment clears
                // the flag again if validation fails.
                if (!submitting) {
                    submitting = true;
                    submitPayment();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPaymentMethod(PaymentMethod paymentMethod) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(paymentMethodExtra, paymentMethod);
        setResult(RESULT_OK, resultIntent);

        if (paymentSummary != null) {
            TornerexAnalytics.track(UserEventBuilder.create("user_new_credit_card_success")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .build(), this);
        }

        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        finish();
    }

    private void setupValidators() {
        // Both limits are consumed by the text watchers, not by FormValidator.
        cvvMaxLength = getResources().getInteger(com.tornerex.jewelry.R.integer.max_card_cvv);
        expiryMaxLength = getResources().getInteger(com.tornerex.jewelry.R.integer.max_card_expiry);

        formValidator.addValidator(com.tornerex.jewelry.R.id.edit_cc_number, new CreditCardNumberValidator(this));
        formValidator.addValidator(com.tornerex.jewelry.R.id.edit_cc_expiration, new CreditCardExpiryValidator(
                getString(com.tornerex.jewelry.R.string.validator_credit_card_invalid_date_format),
                getString(com.tornerex.jewelry.R.string.validator_credit_card_invalid_expiry_passed),
                getString(com.tornerex.jewelry.R.string.validator_credit_card_invalid_month_year),
                getString(com.tornerex.jewelry.R.string.validator_required_field_error)));
        // The CVC validator receives the shared card, so it sees whatever brand and CVC the
        // watchers last stored.
        formValidator.addValidator(com.tornerex.jewelry.R.id.edit_cc_cvv, new CreditCardCvcValidator(this, card));
        formValidator.addValidator(com.tornerex.jewelry.R.id.edit_zip, FormValidatorUtil.zipCodeValidator());
    }

    /**
     * Only input that passes formValidator reaches Braintree. The progress dialog cannot be
     * cancelled, so it stays until onNewPaymentMethod, a Braintree error or a non-network onError2
     * dismisses it.
     */
    private void submitPayment() {
        if (formValidator.validate(this)) {
            GeneralUtils.hideKeyboard(this);

            if (paymentSummary != null) {
                TornerexAnalytics.track(UserEventBuilder.create("user_new_credit_card_click")
                        .lotId(paymentSummary.getLotId())
                        .property("invoice_id", paymentSummary.getInvoiceId())
                        .build(), this);
            }

            // Braintree receives the raw field text, including the slash the expiry watcher
            // inserts, for example "05/27"; the Stripe card is not consulted here.
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(cardNumberField.getText().toString())
                    .expirationDate(expirationField.getText().toString())
                    .cvv(cvvField.getText().toString())
                    .postalCode(zipField.getText().toString());

            // Tokenization reports back later through nonceCreatedListener or errorListener, and
            // the progress dialog shown next stays up until one of the handlers dismisses it.
            com.braintreepayments.api.Card.tokenize(braintreeFragment, cardBuilder);

            ProgressDialogFragment.newBuilder()
                    .setCancelable(false)
                    .setMessageResId(com.tornerex.jewelry.R.string.create_payment_method_progress_dialog)
                    .show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        } else {
            // Clearing the flag lets the save menu item try again after the user corrects the
            // fields.
            submitting = false;

            if (paymentSummary != null) {
                TornerexAnalytics.track(UserEventBuilder.create("user_new_credit_card_local_error")
                        .lotId(paymentSummary.getLotId())
                        .property("invoice_id", paymentSummary.getInvoiceId())
                        .build(), this);
            }
        }
    }

    private TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Default full length for brands not listed below; American Express lowers it to 15
            // and Diners Club to 14.
            int maxLength = 16;

            final String cardNumber = s.toString();

            // An empty field clears the brand icon but leaves the card's previous number in place.
            if (TextUtils.isEmpty(cardNumber)) {
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                card.setNumber(cardNumber);

                // Cases match the brand names the Stripe Card reports; any other value removes the
                // icon.
                String type = card.getBrand();
                switch (type) {
                    case "American Express":
                        maxLength = 15;
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_amex, 0);
                        break;
                    // Diners Club changes only the length and leaves the current icon as it is.
                    case "Diners Club":
                        maxLength = 14;
                        break;
                    case "Discover":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_discover, 0);
                        break;
                    case "JCB":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_jcb, 0);
                        break;
                    case "MasterCard":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_mastercard, 0);
                        break;
                    case "Visa":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.card_visa, 0);
                        break;
                    default:
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // At full length the text turns red when card.validateNumber() is false; otherwise focus jumps
                // to the expiry field. Shorter input always resets to the default colour.
                if (s.length() == maxLength && !card.validateNumber()) {
                    cardNumberField.setTextColor(getResources().getColor(com.tornerex.jewelry.R.color.alert_red));
                } else if (s.length() == maxLength) {
                    cardNumberField.setTextColor(getResources().getColor(com.tornerex.jewelry.R.color.default_text));
                    expirationField.requestFocus();
                } else {
                    cardNumberField.setTextColor(getResources().getColor(com.tornerex.jewelry.R.color.default_text));
                }
            }
        }
    };

    private TextWatcher expirationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {

            // Each s.insert call re-enters this watcher with the longer text, so a later branch
            // handles the result of an earlier one.
            final int length = s.length();
            final String expiryDate = s.toString();

            // A first digit from 2 to 9 can only be a one-digit month, so it is zero-padded:
            // typing 5 yields "05".
            if (length == 1) {
                final char firstChar = s.charAt(0);
                if (TextUtils.isDigitsOnly(String.valueOf(firstChar)) && firstChar != '0' && firstChar != '1') {
                    s.insert(0, "0");
                }
            } else if (length == 2 && (expiryDate.startsWith("0") || expiryDate.startsWith("1")) && expiryDate.contains("/")) {
                s.insert(0, "0");
            } else if (length == 3) {
                final char thirdChar = s.charAt(2);
                if (thirdChar != '/') {
                    s.insert(2, "/");
                }
            } else if (length == expiryMaxLength) {
                card.setExpMonth(Integer.valueOf(parseExpiryMonth(expiryDate)));
                card.setExpYear(Integer.valueOf(parseExpiryYear(expiryDate)));

                if (card.validateExpiryDate()) {
                    cvvField.requestFocus();
                }
            }
        }
    };

    private TextWatcher cvvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {

            // The brand comes from the number that cardNumberWatcher last stored, so the CVV rules
            // follow the number field.
            card.setCVC(s.toString());
            String cardType = card.getBrand();
            // For American Express, focus only advances once the CVV reaches cvvMaxLength; other
            // types advance as soon as card.validateCVC() is true.
            if (cardType != null && "American Express".equalsIgnoreCase(cardType)) {
                if (s.length() == cvvMaxLength && card.validateCVC()) {
                    zipField.requestFocus();
                }
            } else {
                if (card.validateCVC()) {
                    zipField.requestFocus();
                }
            }
        }
    };

    /**
     * Runs after a successful tokenization; the nonce string goes to
     * restServiceManager.postPaymentMethods, and the progress dialog stays up until a later
     * handler dismisses it.
     */
    private PaymentMethodNonceCreatedListener nonceCreatedListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            submitting = false;
            AnalyticsUtil.logBreadcrumb(String.format("New payment nonce created Description: %s, Type: %s",
                    paymentMethodNonce.getDescription(), paymentMethodNonce.getTypeLabel()));
            restServiceManager.postPaymentMethods(paymentMethodNonce.getNonce());
        }
    };

    private BraintreeErrorListener errorListener = new BraintreeErrorListener() {
        @Override
        public void onError(Exception error) {
            AnalyticsUtil.reportException(error);
            submitting = false;
            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);

            // -1 stands for errors that carry no HTTP status (anything other than
            // ErrorWithResponse), so the analytics event always has a code.
            int errorCode = -1;
            if (error instanceof ErrorWithResponse) {
                errorCode = ((ErrorWithResponse) error).getStatusCode();
            }

            if (paymentSummary != null) {
                TornerexAnalytics.track(UserEventBuilder.create("user_new_credit_card_bt_error")
                        .lotId(paymentSummary.getLotId())
                        .property("error_code", errorCode)
                        .property("invoice_id", paymentSummary.getInvoiceId())
                        .build(), AddCreditCardActivity.this);
            }

            // The alert shows Braintree's own exception message.
            AlertDialogFragment.builderWithText(
                    getString(com.tornerex.jewelry.R.string.error),
                    error.getMessage())
                    .setPositiveBtnTextResId(com.tornerex.jewelry.R.string.ok_caps)
                    .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
        }
    };

    @Override
    public void onError2(UUID requestId, String url, Parcelable error) {
        final ErrorResponse errorResponse = (ErrorResponse) error;
        if (errorResponse.isNetworkError()) {
            super.onError2(requestId, url, error);
        } else {
            if (paymentSummary != null) {
                TornerexAnalytics.track(UserEventBuilder.create("user_new_credit_card_th_error")
                        .lotId(paymentSummary.getLotId())
                        .property("error_code", errorResponse.getHttpStatus())
                        .property("invoice_id", paymentSummary.getInvoiceId())
                        .property("is_network_error", errorResponse.isNetworkError())
                        .build(), this);
            }

            DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);
            AlertDialogFragment.builderWithText(getString(com.tornerex.jewelry.R.string.error), errorResponse.getError())
                    .setPositiveBtnTextResId(com.tornerex.jewelry.R.string.ok_caps)
                    .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
        }
    }

    /**
     * Takes the first two characters as the month, so "05/27" gives "05"; non-digits give "00",
     * and input shorter than two characters makes substring throw.
     */
    public static final String parseExpiryMonth(String expiry) {
        final String month = expiry.substring(0, 2);
        return !TextUtils.isDigitsOnly(month) ? "00" : month;
    }

    /**
     * Takes the fourth and fifth characters as the year, so "05/27" gives "27"; the caller must
     * pass at least five characters or substring throws.
     */
    public static final String parseExpiryYear(String expiry) {
        final String year = expiry.substring(3, 5);
        return !TextUtils.isDigitsOnly(year) ? "00" : year;
    }
}
