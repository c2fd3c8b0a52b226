/*
 * Shows a dialog for choosing how to pay: a saved card from a radio list, a new card, PayPal or
 * Android Pay. Callers fill a Builder, whose toBundle becomes the fragment arguments.
 * onCreateDialog reads the arguments and wires the buttons, and onResume reads them again and
 * rebuilds the radio list. Card and PayPal choices go to the listener set through setListener,
 * Android Pay goes straight to the host PaymentFlowActivity, and a card added through
 * AddCreditCardActivity comes back in onActivityResult. Each user action is tracked with shared
 * analytics parameters before it is acted on.
 */
package com.tornerex.payflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.Map;

public class SelectPaymentMethodDialog extends DialogFragment {
    public static final String tag = SelectPaymentMethodDialog.class.getName();

    /**
     * Set through setListener. Without a listener, card clicks, PayPal clicks and returned new
     * cards do nothing.
     */
    public interface OnPaymentMethodDialogComplete {
        void onPaymentMethodSelected(@NonNull PaymentMethod method);
        void onPayWithPaypal();
    }

    /**
     * Holds the dialog's inputs. Unset fields keep Java defaults, so showPaypal and
     * androidPayReady are false unless set.
     */
    public static class Builder {
        private boolean showPaypal;
        private ArrayList<PaymentMethod> paymentMethods;
        private PaymentMethod selectedPaymentMethod;
        private PaymentSummary paymentSummary;
        private boolean androidPayReady;

        public Builder setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
            this.paymentMethods = paymentMethods;
            return this;
        }

        public Builder setSelectedPaymentMethod(PaymentMethod selectedPaymentMethod) {
            this.selectedPaymentMethod = selectedPaymentMethod;
            return this;
        }

        public Builder setShowPaypal(boolean showPaypal) {
            this.showPaypal = showPaypal;
            return this;
        }

        public Builder setAndroidPayReady(boolean androidPayReady) {
            this.androidPayReady = androidPayReady;
            return this;
        }

        public Builder setPaymentSummary(PaymentSummary paymentSummary) {
            this.paymentSummary = paymentSummary;
            return this;
        }

        /**
         * The methods and the selected method are written only when non-null, so otherwise their
         * keys are absent. The summary is stored even when null, and both flags are always stored.
         */
        public Bundle toBundle() {
            Bundle args = new Bundle();
            if (paymentMethods != null) {
                args.putParcelableArrayList(paymentMethodsKey, paymentMethods);
            }

            if (selectedPaymentMethod != null) {
                args.putParcelable(selectedPaymentMethodKey, selectedPaymentMethod);
            }

            args.putBoolean(androidPayReadyKey, androidPayReady);
            args.putParcelable(paymentSummaryKey, paymentSummary);
            args.putBoolean(showPaypalKey, showPaypal);
            return args;
        }
    }

    /**
     * Each key is the class name followed directly by the suffix, with no separator between them.
     */
    private static final String showPaypalKey = tag + "arg.show.paypal";
    private static final String paymentMethodsKey = tag + "arg.payment.methods";
    private static final String paymentSummaryKey = tag + "arg.payment_summary";
    private static final String androidPayReadyKey = tag + "arg.is_android_pay_ready";
    private static final String selectedPaymentMethodKey = tag + "arg.selected.payment.method";

    /**
     * Set only when the host is a PaymentFlowActivity and cleared in onDetach. Android Pay
     * visibility and finishing on back both use it.
     */
    private PaymentFlowActivity activity;

    private boolean showPaypal;
    private boolean androidPayReady;
    private PaymentSummary paymentSummary;
    private ArrayList<PaymentMethod> paymentMethods;

    private Button paypalButton;
    private ViewGroup androidPayButton;
    private TextView changePaymentText;
    private RadioGroup paymentMethodGroup;
    private ViewGroup changePaymentLayout;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the dialog.
     */
    private Handler handler = new Handler();

    private OnPaymentMethodDialogComplete listener;

    public static SelectPaymentMethodDialog newInstance(Builder args) {
        SelectPaymentMethodDialog dialog = new SelectPaymentMethodDialog();
        dialog.setArguments(args.toBundle());
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PaymentFlowActivity) {
            activity = (PaymentFlowActivity) context;
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_select_payment_method, null);

        // The default of true applies only when the key is missing. Builder always writes the key,
        // so a dialog made through newInstance gets the Builder's value.
        showPaypal = args.getBoolean(showPaypalKey, true);
        paymentSummary = args.getParcelable(paymentSummaryKey);
        androidPayReady = args.getBoolean(androidPayReadyKey, false);

        // A missing key becomes an empty list, which the back-key rule treats as having nothing to
        // choose from.
        if (!args.containsKey(paymentMethodsKey)) {
            paymentMethods = new ArrayList<>();
        } else {
            paymentMethods = args.getParcelableArrayList(paymentMethodsKey);
        }

        paypalButton = (Button) view.findViewById(R.id.btn_paypal);
        androidPayButton = (ViewGroup) view.findViewById(R.id.btn_android_pay);
        changePaymentText = (TextView) view.findViewById(R.id.change_payment_method);
        paymentMethodGroup = (RadioGroup) view.findViewById(R.id.radio_group_payment_methods);
        changePaymentLayout = (ViewGroup) view.findViewById(R.id.layout_change_payment_method);

        // The Android Pay button's visibility is set later, in updatePaymentMethods.
        paypalButton.setVisibility(showPaypal? View.VISIBLE : View.GONE);

        view.findViewById(R.id.btn_add_cc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TornerexAnalytics.track(
                        UserEventBuilder.create("user_payment_method_new_credit_card_click")
                                .withParams(buildAnalyticsParams())
                                .withTrackingId(paymentSummary.getTrackingId())
                                .build(),
                        getActivity()
                );

                // The result comes back to this fragment's onActivityResult under request code 42.
                startActivityForResult(
                        AddCreditCardActivity.newIntent(getActivity(), paymentSummary),
                        42
                );
            }
        });

        view.findViewById(R.id.btn_paypal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    TornerexAnalytics.track(
                            UserEventBuilder.create("user_payment_method_paypal_click")
                                    .withParams(buildAnalyticsParams())
                                    .withTrackingId(paymentSummary.getTrackingId())
                                    .build(),
                            getActivity()
                    );

                    listener.onPayWithPaypal();
                    // dismissAllowingStateLoss still dismisses if the host's state has already
                    // been saved.
                    dismissAllowingStateLoss();
                }
            }
        });

        androidPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TornerexAnalytics.track(
                        UserEventBuilder.create("user_payment_method_android_pay_click")
                                .withParams(buildAnalyticsParams())
                                .withTrackingId(paymentSummary.getTrackingId())
                                .build(),
                        getActivity()
                );

                // Android Pay skips the listener and goes to the host activity.
                activity.requestMaskedWallet();
                dismissAllowingStateLoss();
            }
        });

        builder.setView(view);

        // The title goes on the host activity's toolbar, not the dialog, and only when
        // shouldShowAppBrandingAsTitle is false.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.action_toolbar);
        if (toolbar != null && !VerticalUtil.shouldShowAppBrandingAsTitle()) {
            toolbar.setTitle(R.string.select_payment_method);
        }

        // Logs that the dialog was opened. This runs each time onCreateDialog runs, including when
        // the dialog is recreated.
        TornerexAnalytics.track(
                UserEventBuilder.create("user_payment_method_dialog").withParams(
                        buildAnalyticsParams()).withTrackingId(paymentSummary.getTrackingId()).build(),
                getActivity()
        );

        Dialog dialog = builder.create();
        // Acts only when the back key is released, so one press finishes the activity at most
        // once.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Leave the flow on back when there is no payment method to choose from
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // A null list does not count as empty here, so it never finishes the
                        // activity.
                        if (paymentMethods != null && paymentMethods.size() == 0) {
                            activity.finish();
                        }
                    }
                }
                // Let the dialog handle the key as usual
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading the arguments again on every resume rebuilds the list from the same inputs each
        // time the dialog returns to the foreground.
        Bundle args = getArguments();
        showPaypal = args.getBoolean(showPaypalKey, true);
        paymentSummary = args.getParcelable(paymentSummaryKey);
        androidPayReady = args.getBoolean(androidPayReadyKey, false);

        if (!args.containsKey(paymentMethodsKey)) {
            paymentMethods = new ArrayList<>();
        } else {
            paymentMethods = args.getParcelableArrayList(paymentMethodsKey);
        }

        // The preselection is null when the Builder had no selected method.
        PaymentMethod selectedMethod =
                args.containsKey(selectedPaymentMethodKey) ?
                        (PaymentMethod) args.getParcelable(selectedPaymentMethodKey) : null;
        updatePaymentMethods(paymentMethods, selectedMethod);

        // Taps outside the dialog do not cancel it, so the user must pick an option or press back.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * Shared by every tracked event. For example, two cards with Android Pay ready and PayPal
     * shown give payment_method_count 2, android_pay_ready true and show_paypal true, plus the
     * summary's invoice id.
     */
    private Map<String, Object> buildAnalyticsParams() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("payment_method_count", paymentMethods.size());
        params.put("invoice_id", paymentSummary.getInvoiceId());
        params.put("android_pay_ready", androidPayReady);
        params.put("show_paypal", showPaypal);
        return params;
    }

    /**
     * Rebuilds the card radio buttons from scratch and sets whether the Android Pay button shows.
     */
    private void updatePaymentMethods(@Nullable ArrayList<PaymentMethod> paymentMethods, @Nullable PaymentMethod selectedPaymentMethod) {
        // Android Pay is only offered when ready and the activity is still alive
        final boolean enableAndroidPay =androidPayReady && activity != null && !activity.isFinishing();
        androidPayButton.setVisibility(enableAndroidPay ? View.VISIBLE : View.GONE);

        // A null list still updates the Android Pay button but leaves the card section as it was.
        if (paymentMethods == null) {
            return;
        }

        // The change-payment section is hidden entirely when there are no cards.
        changePaymentLayout.setVisibility(!paymentMethods.isEmpty()? View.VISIBLE : View.GONE);
        changePaymentText.setText(R.string.change_payment_method);
        // Removing the old buttons first stops repeated resumes from adding the same cards twice.
        paymentMethodGroup.removeAllViews();

        if (paymentMethods.size() > 0) {
            for (int i = 0; i < paymentMethods.size(); i++) {
                final RadioButton button = new RadioButton(getContext());
                button.setText(paymentMethods.get(i).getDescription());
                // The tag carries the method object, so the click handler reports exactly the
                // method shown on that button.
                button.setTag(paymentMethods.get(i));
                paymentMethodGroup.addView(button);

                // A row is checked in advance only when the stored selection has not been cleared
                // and the method equals the given selection under PaymentMethod.equals.
                if (!SharedPreferencesUtil.isPaymentMethodSelectionCleared()
                        && selectedPaymentMethod != null
                        && selectedPaymentMethod.equals(paymentMethods.get(i))) {
                    button.setChecked(true);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            TornerexAnalytics.track(
                                    UserEventBuilder.create("user_payment_method_credit_card_click")
                                            .withParams(buildAnalyticsParams())
                                            .withTrackingId(paymentSummary.getTrackingId())
                                            .build(),
                                    getActivity()
                            );
                            // Call back parent with the attached payment method
                            listener.onPaymentMethodSelected(((PaymentMethod) button.getTag()));

                            // Marks the selection as not cleared, which lets later dialogs check
                            // the chosen method in advance.
                            SharedPreferencesUtil.setPaymentMethodSelectionCleared(false);

                            // We have a selection, now lets dismiss
                            dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferencesUtil.setPaymentMethodSelectionCleared(false);
                    // The new card arrives as a Parcelable extra under
                    // AddCreditCardActivity.paymentMethodExtra.
                    final PaymentMethod paymentMethod = data.getParcelableExtra(
                            AddCreditCardActivity.paymentMethodExtra);
                    Logger.d("New payment method returned");

                    if (listener != null) {
                        // Posting delays the callback and the dismiss until onActivityResult has
                        // returned, instead of dismissing during result delivery.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPaymentMethodSelected(paymentMethod);
                                dismiss();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * The listener is not kept in the arguments, so it must be set again whenever the dialog is
     * recreated.
     */
    public void setListener(OnPaymentMethodDialogComplete listener) {
        this.listener = listener;
    }
}
