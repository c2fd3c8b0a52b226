/*
 * Shows a summary box for one purchased lot: its title, estimated delivery, seller, image and an
 * optional link that opens the lot screen. newInstance packs the payment summary and two display
 * flags into the arguments bundle, and onCreate reads them back into fields. onCreateView inflates
 * the layout and looks up the views. onResume then fills those views through bindProduct whenever
 * a summary is present. setPaymentSummary can swap the summary after creation, and the new one is
 * drawn on the next onResume.
 */
package com.tornerex.payflow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tornerex.Config;
import com.tornerex.activities.LotActivity;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.payflow.model.Product;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;

public class LotBoxFragment extends Fragment {

    /**
     * Used as a prefix for the argument keys below, so the keys are unique to this class.
     */
    public static final String className = LotBoxFragment.class.getName();

    private static final String paymentSummaryArg = className + ".arg.payment_summary";
    private static final String showSellerArg = className + ".arg.show_seller";
    private static final String lotLinkArg = className + ".arg.lot_link";

    /**
     * Read from the arguments in onCreate; bindProduct uses it to show or hide the lot link.
     */
    private boolean showLotLink;

    private TextView lotTitleView;

    private TextView soldByTitleView;

    private TextView soldByView;

    private TextView estimatedDeliveryTitleView;

    private TextView estimatedDeliveryView;

    private ImageView lotImageView;

    private TextView linkLotView;

    /**
     * Can be null, because newInstance only reports a null summary and still stores it; onResume
     * then skips binding.
     */
    private PaymentSummary paymentSummary;

    private boolean showSeller;

    /**
     * A null summary does not stop creation: it is reported to analytics, and the fragment is
     * built with a null argument that later binding ignores.
     */
    public static LotBoxFragment newInstance(PaymentSummary paymentSummary, boolean showLotLink, boolean showSeller) {
        if (paymentSummary == null) AnalyticsUtil.reportException(new RuntimeException("Null payment summary was passed"));

        LotBoxFragment lotBoxFragment = new LotBoxFragment();
        Bundle b = new Bundle();
        // Stored in the arguments bundle, which the framework keeps across fragment recreation, so
        // onCreate can read it back after a restart.
        b.putParcelable(paymentSummaryArg, paymentSummary);
        b.putBoolean(showSellerArg, showSeller);
        b.putBoolean(lotLinkArg, showLotLink);
        lotBoxFragment.setArguments(b);
        return lotBoxFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null only if the fragment was constructed without newInstance; the fields
        // then keep their defaults of false and null.
        Bundle arguments = getArguments();

        if (arguments != null) {
            paymentSummary = arguments.getParcelable(paymentSummaryArg);
            showSeller = arguments.getBoolean(showSellerArg);
            showLotLink = arguments.getBoolean(lotLinkArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View v =  inflater.inflate(R.layout.fragment_lot_box_2, container, false);

        estimatedDeliveryTitleView = (TextView) v.findViewById(R.id.txt_estimated_delivery_title);
        estimatedDeliveryView = (TextView) v.findViewById(R.id.txt_estimated_delivery);
        soldByTitleView = (TextView) v.findViewById(R.id.txt_sold_by_title);
        lotTitleView = (TextView) v.findViewById(R.id.text_lot_title);
        lotTitleView = (TextView) v.findViewById(R.id.text_lot_title);
        soldByView = (TextView) v.findViewById(R.id.txt_sold_by);
        lotImageView = (ImageView) v.findViewById(R.id.image_lot);
        linkLotView = (TextView) v.findViewById(R.id.link_lot);

        // The link is wired on every view creation; whether it is visible is decided later in
        // bindProduct.
        linkLotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLot();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding happens in onResume rather than onCreateView, so a summary passed to
        // setPaymentSummary after the views exist is shown the next time the fragment resumes.
        if (paymentSummary != null)
            bindProduct();
    }

    /**
     * Opens the lot screen for the summary's lot id, passing the product name as the title along
     * with the fixed values "order" and 0.
     */
    private void openLot() {
        LotActivity.start(
                getActivity(),
                paymentSummary.getLotId(),
                paymentSummary.getProduct().getName(),
                "order",
                0
        );
    }

    private void bindProduct() {
        // When the summary or its product is null, nothing is touched and the views keep their
        // layout defaults.
        if (paymentSummary != null && paymentSummary.getProduct() != null) {
            Product product = paymentSummary.getProduct();

            linkLotView.setVisibility(showLotLink ? View.VISIBLE : View.GONE);

            // An empty name leaves the title view's current text in place.
            if (!TextUtils.isEmpty(product.getName()))
                lotTitleView.setText(product.getName());

            // The label and the value are hidden or shown together, so a label never appears
            // without a value.
            if (TextUtils.isEmpty(product.getEstimatedDelivery())) {
                estimatedDeliveryView.setVisibility(View.GONE);
                estimatedDeliveryTitleView.setVisibility(View.GONE);
            } else {
                estimatedDeliveryView.setVisibility(View.VISIBLE);
                estimatedDeliveryTitleView.setVisibility(View.VISIBLE);
                estimatedDeliveryView.setText(product.getEstimatedDelivery());
            }

            // The seller is shown only when the flag is set and the seller is non-empty; for
            // example, with showSeller false the row is hidden even when a seller name exists.
            if (TextUtils.isEmpty(product.getSeller()) || !showSeller) {
                soldByView.setVisibility(View.GONE);
                soldByTitleView.setVisibility(View.GONE);
            } else {
                soldByView.setVisibility(View.VISIBLE);
                soldByView.setText(product.getSeller());
                soldByTitleView.setVisibility(View.VISIBLE);
            }

            // The image is loaded only for a non-empty URL. Picasso's fit() scales it to the
            // ImageView's measured size and shows the placeholder while loading.
            if (!TextUtils.isEmpty(product.getImage().getUrl())) {
                Picasso.with(getActivity())
                    .load(product.getImage().getUrl())
                    .config(ImageUtils.getBitmapConfig())
                    .fit()
                    .placeholder(com.tornerex.R.drawable.lot_placeholder)
                    .into(lotImageView);
            }
        }
    }

    /**
     * Non-null values replace the summary. For null, debug builds throw, and other builds report
     * the problem and keep the previous summary.
     */
    public void setPaymentSummary(@NonNull PaymentSummary paymentSummary) {
        if (paymentSummary != null)
            this.paymentSummary = paymentSummary;
        else {
            if (Config.isDebug()) throw new RuntimeException("Payment summary shouldn't be a null");
            AnalyticsUtil.reportException(new RuntimeException("Null invoice passed to fragment"));
        }
    }
}
