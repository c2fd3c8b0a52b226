/*
 * Shows a reminder about a Lot. When a lot is given, the dialog shows its title and medium image;
 * otherwise the lot info container is hidden. The Builder writes the Lot and a source string into
 * the arguments, showDialog creates and shows the fragment after dismissing any dialog under the
 * tag, and onCreate reads both values back. onCreateDialog inflates the layout with the inherited
 * inflater and binds it with ButterKnife, so onActivityCreated can fill the bound views. The
 * positive button opens the auction list through NavigationActivity, passing the lot id.
 */
package com.tornerex.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;

public class ReminderDialogFragment extends AlertDialogFragment {

    public static final String TAG = ReminderDialogFragment.class.getName();

    private static final String SOURCE_ARG_KEY = TAG + ".arg.source";
    private static final String LOT_ARG_KEY = TAG + ".arg.lot";

    @BindView(R.id.lot_image) ImageView mLotImage;
    @BindView(R.id.lot_name) TextView mLotName;
    /**
     * The container holds the lot image and name, and it is hidden when no lot is given.
     */
    @BindView(R.id.container) LinearLayout mLotInfoContainer;

    private String source;
    private Lot lot;

    private static final ReminderDialogFragment newInstance(final Bundle args) {
        final ReminderDialogFragment fragment = new ReminderDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        this.lot = args.getParcelable(LOT_ARG_KEY);
        // Both values can be null, since the Builder writes whatever was set, including null.
        this.source = args.getString(SOURCE_ARG_KEY);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the content view of the dialog
        rootView = inflater.inflate(R.layout.fragment_dialog_remider, null, false);
        // Binding here makes the fields valid before onActivityCreated uses them.
        ButterKnife.bind(this, rootView);
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (lot != null) {
            mLotName.setText(lot.getTitle());
            // The image URL is derived from the lot's main image and handed straight to Picasso.
            final String imageSource = ImageUtils.toMediumImageUrl(lot.getMainImage());
            Picasso.with(getActivity())
                    .load(imageSource)
                    .config(ImageUtils.getBitmapConfig())
                    .noPlaceholder()
                    .into(mLotImage);
        } else {
            // Without a lot, the image and name are hidden, so the view keeps only the base dialog
            // content.
            mLotInfoContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDialogPositiveClick() {
        // The base handling runs first, then the navigation.
        super.onDialogPositiveClick();

        final Bundle flairArgs = new Bundle();
        // A missing lot still navigates, with an empty extras Bundle, but also reports an
        // exception.
        if (lot != null) {
            flairArgs.putLong("lot_id", lot.getId());
        } else {
            AnalyticsUtil.reportException(new RuntimeException("Reminder with Lot & Auction NULL"));
        }

        final Intent intent = NavigationActivity.getAuctionListIntent(getActivity(), null, flairArgs);
        // setFlags replaces any flags the intent already had with CLEAR_TOP alone, so an existing
        // instance of the target activity is reused and the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public static ReminderDialogFragment.Builder newBuilder() {
        return new ReminderDialogFragment.Builder();
    }

    public static final class Builder extends AlertDialogFragment.Builder {

        private Lot lot;
        private String source;

        public ReminderDialogFragment.Builder setLot(final Lot lot) {
            this.lot = lot;
            return this;
        }

        public ReminderDialogFragment.Builder setSource(final String source) {
            this.source = source;
            return this;
        }

        @Override
        public Bundle toBundle() {
            final Bundle parentBundle = super.toBundle();
            parentBundle.putParcelable(LOT_ARG_KEY, this.lot);
            // The source string is stored as given, and a null value is stored as null.
            parentBundle.putString(SOURCE_ARG_KEY, source);
            return parentBundle;
        }

        @Override
        public AlertDialogFragment show(final FragmentManager fragmentManager, final String tag) {
            return showDialog(fragmentManager, tag);
        }

        /**
         * Returns null and shows nothing when the manager is null or destroyed. Otherwise it
         * returns the fragment it showed under tag, after any dialog already there is dismissed.
         */
        public ReminderDialogFragment showDialog(final FragmentManager fragmentManager, final String tag) {
            ReminderDialogFragment result = null;

            if (fragmentManager != null) {
                if (!fragmentManager.isDestroyed()) {
                    result = newInstance(toBundle());
                    DialogUtils.dismissExistingDialog(fragmentManager, tag);
                    result.show(fragmentManager, tag);
                }
            }
            return result;
        }
    }
}
