/*
 * Asks the buyer to answer the seller's prompt from a PaymentSummary and forwards the typed note
 * through PaymentNoteEnteredReceiver.send. newInstance stores the summary and any earlier note as
 * arguments, onCreate reads them back, and onViewCreated builds the screen. The screen has a lot
 * box child fragment, the prompt text, a pre-filled note field with the keyboard raised, and a
 * sizing chart shown only when the summary has a product. The Next menu item is enabled only while
 * the note has text; onPrepareOptionsMenu and a text watcher keep it in step, and either Next or
 * the keyboard's Done key sends the note.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.receivers.PaymentNoteEnteredReceiver;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.widgets.product.ProductSizeChartView;

public class AnswerSellerQuestionFragment extends BaseFragment {
    private static final String paymentSummaryParam = AnswerSellerQuestionFragment.class.getName() + ".param.payment_summary";
    private static final String savedNoteParam = AnswerSellerQuestionFragment.class.getName() + ".param.saved_note";

    private MenuItem nextMenuItem;
    private EditText noteEditText;
    private PaymentSummary paymentSummary;
    private String savedNote;

    /**
     * paymentSummary must be non-null, because onViewCreated, onActivityCreated and the Next
     * handler use it without a check; note may be null or empty, and the field then starts blank.
     */
    public static AnswerSellerQuestionFragment newInstance(PaymentSummary paymentSummary, String note) {
        final AnswerSellerQuestionFragment fragment = new AnswerSellerQuestionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(paymentSummaryParam, paymentSummary);
        arguments.putString(savedNoteParam, note);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            this.paymentSummary = getArguments().getParcelable(paymentSummaryParam);
            this.savedNote = getArguments().getString(savedNoteParam);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_seller_question_2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            getActivity().setTitle(R.string.action_bar_note_seller);
        }

        // After a configuration change the child fragment manager has already restored the lot box
        // under this tag, so a new one is added only when none is found, which avoids a duplicate.
        if (getChildFragmentManager().findFragmentByTag(LotBoxFragment.className) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_lot_details_box, LotBoxFragment.newInstance(paymentSummary, false, true), LotBoxFragment.className)
                    .commit();
        }

        noteEditText = (EditText) getView().findViewById(R.id.edit_answer);

        if (!TextUtils.isEmpty(savedNote)) {
            noteEditText.setText(savedNote);
        }

        // Focus and an implicit soft-keyboard request let the user type straight away; onPause
        // hides the keyboard again.
        noteEditText.setFocusable(true);
        noteEditText.setFocusableInTouchMode(true);
        if (getActivity() != null) {
            noteEditText.requestFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // nextMenuItem is set by onPrepareOptionsMenu and may not exist yet.
                if (nextMenuItem != null) {
                    nextMenuItem.setEnabled(noteEditText.getText().length() > 0);
                }
            }
        });

        ((TextView) view.findViewById(R.id.txt_seller_question)).setText(paymentSummary.getPrompt());

        noteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done sends the current text directly, without the click analytics event that the
                // Next item tracks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PaymentNoteEnteredReceiver.send(getContext(), noteEditText.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });

        ProductSizeChartView sizingChart = (ProductSizeChartView) view.findViewById(R.id.sizing_chart);
        // The chart is hidden when the summary carries no product.
        if (paymentSummary.getProduct() != null) {
            sizingChart.setSizingRatings(paymentSummary.getProduct().getSizingRatings());
        } else {
            sizingChart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null state means first creation, so the view event is tracked once and not again after
        // recreation.
        if (savedInstanceState == null) {
            TornerexAnalytics.track(UserEventBuilder.create("user_seller_question")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .build(), getActivity());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is cached here so that the text watcher can toggle it later.
        this.nextMenuItem = menu.findItem(R.id.action_next);
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(true);
            // Enabled only while the field has text; the text watcher keeps it in step as the
            // text changes.
            nextMenuItem.setEnabled(noteEditText != null && noteEditText.getText().length() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                success = true;
                break;
            case R.id.action_next:
                TornerexAnalytics.track(UserEventBuilder.create("user_seller_question_click")
                        .lotId(paymentSummary.getLotId())
                        .property("invoice_id", paymentSummary.getInvoiceId())
                        .build(), getActivity());
                // Tracks the click first, then hands the current note text to the receiver.
                PaymentNoteEnteredReceiver.send(getContext(), noteEditText.getText().toString());
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT request in onViewCreated, so a keyboard the
        // user opened explicitly stays visible.
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
