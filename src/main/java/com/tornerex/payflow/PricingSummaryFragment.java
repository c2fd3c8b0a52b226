/*
 * Renders a payment summary's line items as description and value rows in a vertical container,
 * and puts a divider above any row whose type is total. The summary lives in the fragment
 * arguments: newInstance stores it, onActivityCreated reads it back, and updateSummary overwrites
 * it so a recreated fragment shows the latest one. Views are bound in onViewCreated. Rows are
 * rebuilt on every onResume, or at once when updateSummary runs while the fragment is resumed.
 */
package com.tornerex.payflow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.fragments.BaseFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.LineItem;
import com.tornerex.payflow.model.PaymentSummary;

public class PricingSummaryFragment extends BaseFragment {
    public static final String tag = PricingSummaryFragment.class.getName();

    private static final String summaryArgKey = tag + ".arg.payment_summary";

    @BindView(R.id.pricing_breakdown)
    LinearLayout mPricingBreakdown;

    private LayoutInflater inflater;

    private PaymentSummary summary;

    public static PricingSummaryFragment newInstance(@NonNull PaymentSummary summary) {
        PricingSummaryFragment fragment = new PricingSummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable(summaryArgKey, summary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because renderLineItems inflates rows later. onDestroyView clears it so the
        // inflater is not held past the view.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_pricing_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the summary from the arguments, which holds the latest value written by
        // updateSummary if the fragment was recreated.
        summary = getArguments().getParcelable(summaryArgKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderLineItems();
    }

    @Override
    public void onDestroyView() {
        inflater = null;
        super.onDestroyView();
    }

    private void renderLineItems() {
        // With no summary or no items, whatever rows are already shown stay in place.
        if (summary == null || summary.getLineItems() == null) {
            return;
        }

        // Clearing first makes each render replace the rows instead of appending to them.
        mPricingBreakdown.removeAllViews();

        for (LineItem item : summary.getLineItems()) {
            // The match ignores case, so TOTAL or Total also gets the divider. The divider is
            // added before the row so it sits above it.
            if ("total".equalsIgnoreCase(item.getType())) {
                // Divider line with margins above the total row
                View separator = new View(getActivity());
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.divider_height));
                separatorParams.topMargin = getResources().getDimensionPixelSize(R.dimen.half_padding);
                separatorParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.half_padding);
                separatorParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.double_padding);
                separatorParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.single_padding);
                separator.setBackgroundColor(getResources().getColor(R.color.black));
                mPricingBreakdown.addView(separator, separatorParams);
            }

            View lineItemView = inflater.inflate(R.layout.view_line_item, mPricingBreakdown, false);
            TextView description = (TextView) lineItemView.findViewById(R.id.line_item_description);
            TextView value = (TextView) lineItemView.findViewById(R.id.line_item_value);

            // Surrounding whitespace in the description and value text is removed before display.
            description.setText(item.getDescription().trim());
            value.setText(item.getValue().trim());

            mPricingBreakdown.addView(lineItemView);
        }
    }

    public void updateSummary(@NonNull PaymentSummary summary) {
        this.summary = summary;
        // Also written into the arguments so onActivityCreated restores this summary after the
        // fragment is recreated.
        getArguments().putParcelable(summaryArgKey, this.summary);

        // When the fragment is not resumed, the next onResume draws the new summary.
        if (isAdded() && isResumed()) {
            renderLineItems();
        }
    }
}
