/*
 * Shows a dialog whose custom layout holds two text views, a total and a calculated total, filled
 * from the fragment's arguments. onCreateDialog inflates the layout with the inherited inflater
 * and binds both views with ButterKnife, so the views exist by the time onActivityCreated writes
 * into them. show wraps the base show so that an IllegalStateException is reported through
 * AnalyticsUtil and does not propagate.
 */
package com.tornerex.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.jewelry.R;
import com.tornerex.utils.AnalyticsUtil;

public class PaypalOnlyAlertDialog extends AlertDialogFragment
{
    @BindView(R.id.txt_total) TextView mTxtTotal;
    @BindView(R.id.txt_calc_total) TextView mTxtCalcTotal;

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the content view of the dialog
        rootView = inflater.inflate(R.layout.fragment_dialog_paypal_only, null, false);
        ButterKnife.bind(this, rootView);
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Each key is optional, and a missing one leaves that view with its layout text.
        // getArguments() must be non-null here, or containsKey throws.
        if (args.containsKey("arg.total")) {
            mTxtTotal.setText(args.getString("arg.total"));
        }
        if (args.containsKey("arg.calc.total")) {
            mTxtCalcTotal.setText(args.getString("arg.calc.total"));
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            AnalyticsUtil.reportException(e);
        }
    }
}
