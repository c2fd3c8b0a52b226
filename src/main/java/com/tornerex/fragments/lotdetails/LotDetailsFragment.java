/*
 * Shows the details page for one lot. It reads the lot id, an optional Lot, the view source and
 * fetch flags from its arguments, then either renders a lot it was given or requests the lot
 * through restServiceManager. Lot, RelatedProducts and SellerLotsEvent objects arrive on the main
 * thread through event bus subscribers, and each handler filters by this page's lot id or seller
 * id. Every request UUID is added to pendingUuids so that onSuccess2 and onError2 can tell this
 * fragment's own requests apart. When the user is logged out, the reminder and buy-now clicks open
 * an embedded registration flow whose callback calls the same click handler again.
 */
package com.tornerex.fragments.lotdetails;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tornerex.Config;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.LotGalleryActivity;
import com.tornerex.activities.LotListPagerActivity;
import com.tornerex.activities.ReportThisItemActivity;
import com.tornerex.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.adapters.ThumbnailListAdapter;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.event.lot.SellerLotsEvent;
import com.tornerex.fragments.PubNubBoundFragment;
import com.tornerex.fragments.dialog.BasicAlertDialogFragmentFactory;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.fragments.dialog.ReminderConfirmationDialog;
import com.tornerex.fragments.dialog.ReminderDialogFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.models.RelatedProducts;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.preference.NagPreference;
import com.tornerex.registration.EmbeddedRegistrationFlowController;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.widgets.DeepScrollView;
import com.tornerex.widgets.LotDescription;
import com.tornerex.widgets.LotDetailsView;
import com.tornerex.widgets.LotRelatedProductsView;
import com.tornerex.widgets.product.ProductRatingView;
import com.tornerex.widgets.slot.LotDetailSlotView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The superclass supplies restServiceManager, pendingUuids and handleErrorResponse. Several
 * branches treat the LotDetailsSlotFragment subclass differently through instanceof checks.
 */
public class LotDetailsFragment extends PubNubBoundFragment {

    /**
     * The fully qualified class name prefixes every argument and state key, so these keys cannot
     * collide with other fragments' keys in a shared bundle.
     */
    public static final String KEY_PREFIX = LotDetailsFragment.class.getName();

    // Arguments
    protected static final String ARG_CHANNEL = KEY_PREFIX + ".arg.channel";
    protected static final String ARG_VIEW_SOURCE = KEY_PREFIX + ".arg.view_source";
    protected static final String ARG_LOT = KEY_PREFIX + ".arg.lot";
    protected static final String ARG_LOT_ID = KEY_PREFIX + ".arg.lot_id";
    /**
     * autoLotFetch is consulted only when the arguments do not already hold a fetched lot.
     */
    protected static final String ARG_AUTO_LOT_FETCH = KEY_PREFIX + ".arg.auto_lot_fetch";
    /**
     * onSaveInstanceState rewrites this flag and ARG_LOT in the arguments bundle, so a recreated
     * fragment sees the latest values.
     */
    protected static final String ARG_LOT_ALREADY_FETCHED = KEY_PREFIX + ".arg.lot_already_fetched";
    protected static final String ARG_IMAGE_THUMBNAIL_POSITION = KEY_PREFIX + ".arg.image_thumbnail_position";
    // bundle states
    private static final String STATE_CURRENT_ITEM = KEY_PREFIX + ".state.current_item";
    /**
     * The gallery request code is saved so that a result arriving after recreation still matches
     * this instance.
     */
    private static final String STATE_REQUEST_CODE = KEY_PREFIX + ".state.request_code";
    /**
     * this is the arg that specifves view source.
     */
    protected String viewSource;
    /**
     * Controls whether or not this fragment should initiate a call to get the lot object the fragment
     * represents.
     */
    protected boolean alreadyFetched;
    @Nullable
    @BindView(R.id.lot_details_bid_btn)
    Button mBidButton;

    @Nullable
    @BindView(R.id.lot_details_buy_now_button)
    RelativeLayout mBuyNowBtn;

    @Nullable
    @BindView(R.id.lot_details_reminder_button)
    RelativeLayout mReminderBtn;

    /**
     * Used by the logged-out click paths to scroll to a button and to post the registration flow
     * until after layout.
     */
    @BindView(R.id.scroll_view)
    DeepScrollView mScrollView;

    @BindView(R.id.lot_description)
    LotDescription mLotDescriptionView;

    @BindView(R.id.lot_details)
    LotDetailsView mLotDetailView;

    @BindView(R.id.lot_details_slot)
    LotDetailSlotView mLotDetailSlotView;

    @BindView(R.id.lot_related_products)
    LotRelatedProductsView mLotRelatedProductsView;

    @BindView(R.id.lot_details_lot_title)
    TextView mLotTitle;

    @BindView(R.id.lot_image)
    ImageView mLotImage;

    @BindView(R.id.thumbnail_list)
    RecyclerView mThumbnailList;

    @BindView(R.id.content)
    ViewGroup mContent;

    @BindView(R.id.loading)
    ProgressBar mSpinner;

    @BindView(R.id.image_loading)
    ProgressBar mProgressBar;

    @BindView(R.id.product_ratings)
    ProductRatingView mProductRatingView;

    /**
     * panel containing the lot details
     */
    @BindView(R.id.lot_details_box)
    FrameLayout mLotDetailsBox;

    /**
     * Host frame into which the embedded registration flow is shown.
     */
    @BindView(R.id.view_frame)
    FrameLayout mViewFrame;

    protected String channel;
    private boolean autoLotFetch;
    private Lot lot;
    /**
     * Array copy of the lot's image URLs built in updateLotViews, indexed by thumbnailPosition.
     */
    private String[] imageUrls;
    /**
     * Starts from the arguments, is replaced by saved state, and is then changed by thumbnail taps
     * and gallery results.
     */
    private int thumbnailPosition;
    private boolean shouldSetTitle = false;
    /**
     * Stays null until a matching SellerLotsEvent delivers a list; while null, each updateLotViews
     * call requests the seller's lots again.
     */
    private List<Lot> sellerLots;
    private RelatedProductsListAdapter relatedProductsAdapter;
    /**
     * Non trivial lotId can be passed as the primary argument to the fragment,
     * is usually derived from the lot object
     * This value must not be accessed but via the getter
     */
    private long lotId = -1;
    /**
     * Random code from 1 to 65535, used to recognise this fragment's gallery result in
     * onActivityResult.
     */
    private int requestCode;


    /**
     * Set once a reminder is toggled, so the alerts are refreshed when the fragment pauses.
     */
    private boolean reminderPending;

    /**
     * Passes no channel and no Lot and starts at thumbnail 0, so the page depends on autoFetch to
     * load the lot by id.
     */
    public static LotDetailsFragment newInstance(@NonNull long lotId, @NonNull String viewSource,
                                                 boolean autoFetch) {
        return newInstance(null, lotId, null, viewSource,
                0, autoFetch, false);
    }

    /**
     * This method is what you want to use unless you have a Lot object when you can use the version below.
     */
    public static LotDetailsFragment newInstance(String channel, long lotId,
                                                 String viewSource) {
        // With autoFetch true and no Lot, onActivityCreated calls fetchLot, which requests the lot
        // by id.
        return newInstance(channel, lotId, null, viewSource,
                0, true, false);
    }

    public static LotDetailsFragment newInstance(String channel, Lot lot,
                                                 String viewSource) {
        // lot must be non-null because its id is read here. Since lotAlreadyFetched is false, the
        // passed lot is drawn by onResume and a fetch is still requested.
        return newInstance(channel, lot.getId(), lot, viewSource,
                0, true, false);
    }

    /**
     * @param channel              of the lot
     * @param lotId                the id of the lot to fetch
     * @param viewSource           where the lot is viewed from
     * @param thumbnailPosition    carousel positon for image
     * @param autoFetch            set to true if we need a lot fetch
     * @param lotAlreadyFetchedIn set to true when you already have a lot with all necessary info
     */
    public static LotDetailsFragment newInstance(String channel, long lotId,
                                                    Lot lot, String viewSource,
                                                    int thumbnailPosition,
                                                    boolean autoFetch, boolean lotAlreadyFetchedIn) {
        // Every value goes into the arguments bundle so it survives recreation. lot may be null,
        // and getLotId then relies on lotId alone.
        Bundle args = new Bundle();
        LotDetailsFragment fragment = new LotDetailsFragment();
        args.putBoolean(ARG_LOT_ALREADY_FETCHED, lotAlreadyFetchedIn);
        args.putInt(ARG_IMAGE_THUMBNAIL_POSITION, thumbnailPosition);
        args.putBoolean(ARG_AUTO_LOT_FETCH, autoFetch);
        args.putString(ARG_VIEW_SOURCE, viewSource);
        args.putString(ARG_CHANNEL, channel);
        args.putParcelable(ARG_LOT, lot);
        args.putLong(ARG_LOT_ID, lotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        lotId = args.getLong(ARG_LOT_ID);
        lot = args.getParcelable(ARG_LOT);
        viewSource = args.getString(ARG_VIEW_SOURCE);
        channel = args.getString(ARG_CHANNEL);
        autoLotFetch = args.getBoolean(ARG_AUTO_LOT_FETCH);
        alreadyFetched = args.getBoolean(ARG_LOT_ALREADY_FETCHED);
        thumbnailPosition = args.getInt(ARG_IMAGE_THUMBNAIL_POSITION, 0);
        // nextInt(0xFFFF) returns 0 to 65534, so adding 1 gives a nonzero code from 1 to 65535
        // that fits in 16 bits.
        requestCode = new Random().nextInt(0xFFFF) + 1;

        // Saved state overrides both the argument thumbnail position and the fresh random code, so
        // the restored request code matches the one used before recreation.
        if (savedInstanceState != null) {
            thumbnailPosition = savedInstanceState.getInt(STATE_CURRENT_ITEM);
            requestCode = savedInstanceState.getInt(STATE_REQUEST_CODE);

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_lot_details, container, false);
        // only set the title manually in case the current context doesn't show brandable ui
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.action_toolbar);
        // The toolbar title is changed only inside LotActivity, and only when app branding is not
        // shown as the title.
        if (toolbar != null && getActivity() instanceof LotActivity && !VerticalUtil
                .shouldShowAppBrandingAsTitle()) {
            toolbar.setTitle(R.string.item_details);
        }
        // The stub is inflated before the view is returned, so its views already exist when
        // onViewCreated binds the ButterKnife fields.
        inflateStub(fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(LotDetailsFragment.this, view);
        // The default mode shows the plain detail view and hides the slot variant.
        mLotDetailView.setVisibility(View.VISIBLE);
        mLotDetailSlotView.setVisibility(View.GONE);

        LinearLayoutManager sliderLayoutManger = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);

        // A horizontal layout manager lets the thumbnails scroll as a single row under the main
        // image.
        mThumbnailList.setHasFixedSize(true);
        mThumbnailList.setLayoutManager(sliderLayoutManger);
        // set the title
        mLotRelatedProductsView.setTitle(R.string.people_also_like);

        // off the title, if this is the main lot activity
        if (getActivity() instanceof LotActivity && !VerticalUtil.shouldShowAppBrandingAsTitle()) {
            getActivity().setTitle(R.string.item_details);
        }

        // Only admins see the report action; each page of a lot pager hides its own.
        boolean admin = LoggedInUtils.isLoggedIn() && LoggedInUtils.getUser().getIsAdmin();
        // Without the admin flag, the report action is hidden in this page's own view.
        if (!admin) {
            view.findViewById(R.id.report_this_item).setVisibility(View.GONE);
        }

        // horizontal padding for the details box
        int padding = getResources().getDimensionPixelSize(R.dimen.single_padding);
        // Only horizontal padding is set; top and bottom are zeroed.
        mLotDetailsBox
                .setPadding(padding,0, padding, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check keeps one adapter per fragment instance, even if this callback runs again
        // for a new view.
        if (relatedProductsAdapter == null) {
            relatedProductsAdapter = new RelatedProductsListAdapter((AppCompatActivity) getActivity(),
                    this, "people_also_like");
        }
        mLotRelatedProductsView.setAdapter(relatedProductsAdapter);

        // do not call onLotReceived if lot is null
        if (alreadyFetched && lot != null) {
            // The view might not have been created at this point, and might be null. In that case,
            // we won't be able to bind the data to the view because findViewById will be null, for example.
            // To be safe, wrap the updateLotViews() call within a post.
            View view = getView();
            // The update is posted so that it runs after the current message, when the bound views
            // are in place.
            if (view != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        updateLotViews();
                    }
                });

            } else {
                AnalyticsUtil.reportException(
                        new RuntimeException("Attempting to post to a null view."));
            }
        } else if (autoLotFetch) {
            // This branch runs only when the lot is not both fetched and present. For example, if
            // alreadyFetched is true and lot is null while autoLotFetch is true, fetchLot is
            // called but only logs, because alreadyFetched blocks the request.
            fetchLot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // need to update views in case different lot is set for the existing fragment
        if (!(getActivity() instanceof LotListPagerActivity)) {
            // Outside a lot pager the views are redrawn on each resume, because the fragment may
            // now hold a different lot.
            updateLotViews();
        }
        // Attaches the registration controller to this activity on resume; onPause clears it
        // again.
        EmbeddedRegistrationFlowController.getInstance().attach(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once a reminder is toggled the flag stays set for the fragment's lifetime, so every
        // later pause re-requests the grouped alerts.
        if (reminderPending) {
            restServiceManager.getGroupedAlerts();
        }
        EmbeddedRegistrationFlowController.getInstance().clearActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle args = getArguments();
        // put the lot in the bundle when we go off screen, this should be to avoid the NPEs caused by
        // lot being null in various situations making the app crash.
        args.putParcelable(ARG_LOT, lot);
        // The lot and fetched flag go into the arguments bundle rather than outState; onCreate
        // reads them back from the arguments after recreation.
        args.putBoolean(ARG_LOT_ALREADY_FETCHED, alreadyFetched);
        outState.putInt(STATE_REQUEST_CODE, requestCode);
        outState.putInt(STATE_CURRENT_ITEM, thumbnailPosition);
        super.onSaveInstanceState(outState);
    }

    @IdRes
    protected int getInsetContainerId() {
        // Subclasses can override this to inflate the details layout into a different stub.
        return R.id.inset_container;
    }

    /**
     * Inflates the lot details layout into the inset container stub.
     */
    private void inflateStub(@NonNull View parent) {
        ViewStub stub = (ViewStub) parent.findViewById(getInsetContainerId());
        stub.setLayoutResource(R.layout.stub_lot_details);
        stub.inflate();
    }

    public long getLotId() {
        // When the stored id is not valid and a lot is present, the lot's id is copied and cached;
        // otherwise the stored id is returned unchanged.
        if (!Lot.hasValidId(lotId)) {
            if (lot != null) {
                lotId = lot.getId();
            } else if (Lot.hasValidId(lotId)) {
                IllegalStateException e = new IllegalStateException("A Slot or a Lot should be passed to the fragment");

                if (Config.isDebug()) {
                    throw e;
                } else {
                    AnalyticsUtil.reportException(e);
                    return lotId;
                }
            }
        }
        return lotId;
    }

    /**
     * get the lot from the API on modal launch.
     */
    public void fetchLot() {
        // The request UUID is tracked so that a failure reaches the "get_lot" case in onError2. A
        // lot posted on the bus is accepted by onLotReceived when its id equals getLotId().
        if (alreadyFetched) {
            Logger.d("Lot already fetch");
        } else {
            pendingUuids.add(restServiceManager.getLot(getLotId(), viewSource));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSellerLotsReceived(SellerLotsEvent event) {
        // Every page of a lot pager is subscribed; each takes only its own lot's seller.
        if (lot == null || !event.getSellerId().equals(lot.getUserId())) {
            // Every subscribed page receives each event, so any event whose seller differs from
            // this lot's user id, or that arrives before a lot is set, is ignored.
            return;
        }
        this.sellerLots = event.getLots();
        // A null list leaves the seller card unchanged and keeps sellerLots null, so a later
        // updateLotViews asks again.
        if (this.sellerLots != null) {
            mLotDescriptionView.getSellerCard().showLots(this.sellerLots);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLotReceived(Lot lotArg) {
        // Setting alreadyFetched stops fetchLot from requesting again and is persisted by
        // onSaveInstanceState.
        if (lotArg.getId() == getLotId()) {
            alreadyFetched = true;
            lot = lotArg;

            AnalyticsUtil.logContentView(getActivity(), lot.getProductParentId());

            // The content is revealed and the spinner hidden before binding, so the page switches
            // from loading to content even if areViewsReady later blocks the update.
            showLotContent();
            updateLotViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelatedItemsReceived(RelatedProducts relatedProducts) {
        // Related results are applied only when they name this page's lot id and carry a non-null
        // list.
        if (relatedProducts != null && relatedProducts.getLots() != null
                && relatedProducts.getLotId() == getLotId()) {
            relatedProductsAdapter.addLots(relatedProducts.getLots(), viewSource);
            mLotRelatedProductsView.updateVisibility();
        }
    }

    public void hideProgressBar() {
        // The bar may still be unbound when a Picasso callback fires, hence the null check.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        // The position is bounds-checked against the array; for example, position 3 with 2 URLs
        // loads nothing and only reports an exception.
        if (imageUrls != null && thumbnailPosition < imageUrls.length) {
            Picasso.with(getActivity()).load(ImageUtils.toLargeImageUrl(imageUrls[thumbnailPosition]))
                    .config(ImageUtils.getBitmapConfig())
                    .noFade().into(mLotImage, new Callback() {
                @Override
                public void onSuccess() {
                    hideProgressBar();
                }

                @Override
                public void onError() {
                    hideProgressBar();
                }
            });
        } else {
            AnalyticsUtil.reportException(new RuntimeException("mImageUrls is null."));
        }
    }

    @Override
    public void onSuccess2(UUID requestId, String requestType, Parcelable resultData) {
        // Alert results are applied only for requests this fragment issued. The buy-now branch
        // below also runs for a request issued elsewhere, such as a lot card's, but only on the
        // page the user sees.
        boolean ownRequest = pendingUuids.contains(requestId);
        // Alert results change the local lot only for requests this fragment issued, which it then
        // stops tracking.
        if (ownRequest) {
            pendingUuids.remove(requestId);

            switch (requestType) {
                case "post_lot_alert":
                    AnalyticsUtil.logAlertSetSucceed(viewSource + "-lot-modal");
                    // The alert flag and count are adjusted locally and the lot is rebound,
                    // without refetching the lot.
                    lot.setAlert(true);
                    lot.setAlertsCount(lot.getAlertsCount() + 1);
                    mLotDetailView.bindLot(lot, viewSource);
                    // The confirmation dialog shows at most once, because the shown flag is stored
                    // right after showing it; otherwise the nag preference decides what appears.
                    if (AssetManager.getInstance().getVariants().isAnchoredReminders() &&
                            !SharedPreferencesUtil.isReminderTutorialShown()) {
                        ReminderConfirmationDialog.newBuilder().setLot(lot).show(
                                getFragmentManager(), ReminderDialogFragment.TAG);
                        SharedPreferencesUtil.setReminderTutorialShown(true);
                    } else {
                        NagPreference.shouldShowNag(getFragmentManager(), false);
                    }
                    break;
                case "post_lot_alert_destroy":
                    // Mirrors the set case by clearing the flag and decrementing the count by one.
                    lot.setAlert(false);
                    lot.setAlertsCount(lot.getAlertsCount() - 1);
                    mLotDetailView.bindLot(lot, viewSource);
                    break;
            }
        }
        // Own requests always continue to the buy-now switch; other requests continue only on the
        // page the user currently sees.
        if (!ownRequest && !getUserVisibleHint()) {
            return;
        }
        switch (requestType) {
            case "post_buy_now_step_now":
                // Dismisses the non-cancellable progress dialog opened by onBNBtnClicked, then
                // treats resultData as the Invoice used to start the payment flow.
                DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.TAG);
                Invoice invoice = (Invoice) resultData;
                PaymentsUtil.startPaymentFlow(getActivity(), invoice, "Buy Now");
                break;
        }
    }

    @Override
    public void onError2(UUID requestId, String requestType, Parcelable resultData) {
        // Errors are handled only for this fragment's own requests; all others are ignored.
        if (pendingUuids.contains(requestId)) {
            pendingUuids.remove(requestId);

            switch (requestType) {
                case "get_lot":
                    Logger.e("Server call on lot detail page failed.");
                    Toast.makeText(getActivity(), R.string.lot_detail_loading_error, Toast.LENGTH_SHORT).show();
                    break;
                case "post_lot_alert_destroy":
                    Logger.e("Server call on deleting alert failed.");
                    Toast.makeText(getActivity(), R.string.alert_unsetting_error, Toast.LENGTH_SHORT).show();
                    // Redraws the reminder button after a failed toggle; the lot's alert flag was
                    // never changed.
                    mLotDetailView.updateReminderButton();
                    break;
                case "post_lot_alert":
                    Logger.e("Server call on posting alert failed.");
                    Toast.makeText(getActivity(), R.string.alert_setting_error, Toast.LENGTH_SHORT).show();
                    mLotDetailView.updateReminderButton();
                    break;
                case "get_related_products":
                    // A failed related-products request hides that whole section.
                    mLotRelatedProductsView.setVisibility(View.GONE);
                    break;
                case "get_more_lots_from_seller":
                    mLotDescriptionView.getSellerCard().getSellerLotContainer().setVisibility(View.GONE);
                    break;
                case "post_buy_now_step_now":
                    DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.TAG);
                    break;
                default:
                    // Request types not listed fall through to the superclass error handling.
                    super.handleErrorResponse((ErrorResponse) resultData);
                    break;

            }
        }
    }

    /**
     * Called from onResume, onLotReceived and the posted runnable. Each successful call issues a
     * new related-products request, and a seller-lots request while sellerLots is still null.
     */
    private void updateLotViews() {
        if (lot != null && areViewsReady() &&
                (getActivity() == null || !getActivity().isFinishing())) {
            mLotTitle.setText(lot.getTitle());
            mLotDescriptionView.bind(lot, viewSource);
            mLotRelatedProductsView.bindLot(lot, viewSource);

            if (mLotDetailView != null) {
                mLotDetailView.bindLot(lot, viewSource);
            }

            // A null activity still passes the guard above; only a finishing activity blocks the
            // update.
            pendingUuids.add(restServiceManager.getRelatedProducts(getLotId(), "lot_details"));

            if (sellerLots == null && !TextUtils.isEmpty(lot.getUserId())) {
                // let the seller card talk back to this fragment
                mLotDescriptionView.setContext(this);
                // Retrieve detailed info about a lot seller.
                pendingUuids.add(restServiceManager.getMoreLotsFromSeller(lot.getUserId()));
            }

            // The URL list is copied into an array; when the lot has no list, the previous
            // imageUrls stay in place.
            if (lot != null && lot.getImageUrls() != null) {
                List<String> list = lot.getImageUrls();
                if (list != null) {
                    imageUrls = list.toArray(new String[list.size()]);
                }

            }
            // A new thumbnail adapter is built on every update, starting from the current
            // position; tapping a thumbnail stores its position and reloads the main image.
            if (imageUrls != null && imageUrls.length > 0) {
                ThumbnailListAdapter adapter = new ThumbnailListAdapter(getActivity(),
                        imageUrls, new ThumbnailListAdapter.ThumbnailListAdapterListener() {
                    @Override
                    public void onThumbnailSelected(int position) {
                        thumbnailPosition = position;
                        loadThumbnail();
                    }
                }, thumbnailPosition);
                mThumbnailList.setAdapter(adapter);
                loadThumbnail();
            }

            // The activity title is set only when shouldSetTitle is true and branding is not shown
            // as the title.
            if (shouldSetTitle && !VerticalUtil.shouldShowAppBrandingAsTitle()) {
                getActivity().setTitle(lot.getTitle());
            }

            mProductRatingView.setRatings(lot.getRatingsTotal(), lot.getRatingsAverage());
        }
    }

    /**
     * Checks that ButterKnife has bound the views updateLotViews needs; they are null before
     * onViewCreated binds them.
     */
    private boolean areViewsReady() {
        return mLotTitle != null &&
                mLotDescriptionView != null &&
                mLotRelatedProductsView != null &&
                mProductRatingView != null &&
                mScrollView != null &&
                mSpinner != null;
    }

    /**
     * Visibility is swapped from the loading spinner to the content.
     */
    private void showLotContent() {
        mContent.setVisibility(View.VISIBLE);
        mSpinner.setVisibility(View.INVISIBLE);
    }

    @OnClick
    @Optional
    public void onRemindersBtnClicked() {
        // When monkey mode is on, the click does nothing.
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            // The flag is set before the login check, so even a logged-out tap triggers the alert
            // refresh on pause.
            reminderPending = true;
            if (LoggedInUtils.isLoggedIn()) {

                // lot must be non-null here; its current alert flag decides whether the alert is
                // destroyed or posted.
                if (lot.hasAlert()) {
                    AnalyticsUtil.logBreadcrumb("LotFragment: destroy alert: " + getLotId());
                    pendingUuids.add(restServiceManager.postLotAlertDestroy(getLotId()));
                } else {
                    AnalyticsUtil.logBreadcrumb("LotFragment: set alert: " + getLotId());
                    AnalyticsUtil.logSetAlert(viewSource + "-lot-modal");
                    pendingUuids.add(restServiceManager.postLotAlertFromView(lot.getId(),
                            lot.getProductParentId(), "lot-modal",
                            AnalyticsUtil.AlertEventSource.normalizeSource(viewSource)));
                }
            } else {
                // in the slot fragment the registration flow is shown in anchored buttons mode
                if (this instanceof LotDetailsSlotFragment) {
                    // The slot subclass shows the flow in "anchored_btns" mode. On registration
                    // the callback calls this handler again, so the reminder is set while logged
                    // in.
                    mScrollView.post(() ->
                            EmbeddedRegistrationFlowController.getInstance().show(mViewFrame,
                                    mReminderBtn, "anchored_btns",
                                    3,
                                    user -> onRemindersBtnClicked()));
                } else {
                    // The page scrolls to the button first, and the flow is posted so it anchors
                    // to the button after the scroll.
                    mScrollView.scrollToView(mReminderBtn);
                    mScrollView.post(() ->
                            EmbeddedRegistrationFlowController.getInstance().show(mViewFrame,
                                    mReminderBtn, 3,
                                    user -> onRemindersBtnClicked()));
                }
            }
        }
    }

    @OnClick
    @Optional
    public void onBNBtnClicked() {
        if (LoggedInUtils.isLoggedIn()) {
            // A lot that cannot be bought now, or monkey mode, gets the default unavailable dialog
            // instead of a request.
            if (!lot.canBuyNow() || SharedPreferencesUtil.isMonkeyMode()) {
                showBuyNowUnavailable((String) null);
            } else {
                // The dialog cannot be cancelled, so it stays until onSuccess2 or onError2
                // dismisses it by TAG.
                ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false)
                        .show(getActivity().getSupportFragmentManager(), ProgressDialogFragment.TAG);
                // The result is handled in the "post_buy_now_step_now" cases of onSuccess2 and
                // onError2.
                pendingUuids.add(restServiceManager.postBuyNowStepNow(getLotId(), viewSource));
            }
        } else {
            // in the slot fragment the registration flow is shown in anchored buttons mode
            if (this instanceof LotDetailsSlotFragment) {
                // Same registration pattern as the reminder click, anchored to the buy-now button
                // with its own flow argument.
                mScrollView.post(() ->
                        EmbeddedRegistrationFlowController.getInstance().show(mViewFrame,
                                mBuyNowBtn, "anchored_btns",
                                5,
                                user -> onBNBtnClicked()));
            } else {
                mScrollView.scrollToView(mBuyNowBtn);
                mScrollView.post(() ->
                        EmbeddedRegistrationFlowController.getInstance().show(mViewFrame,
                                mBuyNowBtn, 5,
                                user -> onBNBtnClicked()));
            }
        }
    }

    @OnClick
    public void onLotImageClicked() {
        // Nothing happens while the activity is finishing.
        if (!getActivity().isFinishing()) {

            // put the drawable in the cache
            if (mLotImage.getDrawable() != null) {
                // The drawable is cached under the same key as the image's transition name, so the
                // gallery can show it at once.
                TornerexApplication.putCache("galley:image", mLotImage.getDrawable());
            } else {
                AnalyticsUtil.reportException(
                        new RuntimeException("Aborting - adding a null image to the cache"));
            }

            // SHARED ELEMENT TRANSITION
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            new Pair<View, String>(mLotImage, "galley:image"),
                            new Pair<View, String>(mThumbnailList,
                                    "gallery:thumbnails"));

            // handle the case when the imageURLs are null
            if (imageUrls != null && imageUrls.length > 0) {
                // Launched with this fragment's requestCode, so onActivityResult can recognise the
                // returned image position.
                ActivityCompat.startActivityForResult(getActivity(),
                        LotGalleryActivity.createIntent(getActivity(),
                                getActivity().getTitle().toString(),
                                lot.getId(),
                                new ArrayList<>(Arrays.asList(imageUrls)),
                                thumbnailPosition),
                        requestCode,
                        options.toBundle());
            } else {
                AnalyticsUtil.reportException(new RuntimeException("Thumbnail list is empty"));
            }
        }
    }

    private void showBuyNowUnavailable(String message) {
        // A null or empty message falls back to the default text built from the lot title; the
        // only caller here passes null.
        String msg = TextUtils.isEmpty(message) ?
                getString(R.string.buy_now_not_available_default_message, lot.getTitle()) : message;

        BasicAlertDialogFragmentFactory.createWithTitleAndMessage(
                getString(R.string.buy_now_not_available),
                msg).showWithDefaultTag(getFragmentManager());
    }

    @OnClick
    public void onReportItemClicked() {
        // Opens the report screen for the current lot id.
        startActivity(ReportThisItemActivity.createIntent(getActivity(), getLotId()));
    }

    @Override
    public void onAlertPositiveClick(int callWhenHandled, DialogInterface dialog, int whichButton, Bundle args) {
        // Only callback code 1002 is handled, by dismissing the dialog; other codes are ignored.
        switch (callWhenHandled) {
            case 1002:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onAlertNegativeClick(int callWhenHandled, DialogInterface dialog, int whichButton, Bundle args) {
        switch (callWhenHandled) {
            case 1002:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying this fragment's random code come from the gallery; for result code 21
        // with data, the returned index (default 0) becomes the current image and is reloaded.
        if (requestCode == this.requestCode) {
            switch (resultCode) {
                case 21:
                    if (data != null) {
                        thumbnailPosition = data.getIntExtra(LotGalleryActivity.currentImageExtra, 0);
                        loadThumbnail();
                    }
                    break;
            }
        } else {
            // Any other request code is passed to the payment flow handler, such as the payment
            // started from the buy-now success case.
            PaymentsUtil.onPaymentFlowResult(getChildFragmentManager(), requestCode, resultCode, data);
        }
    }

    /**
     * we are basically deligating from the similar card list adapter back up to the lot ativity
     * douing some tracking and and then opening the lot.
     */
    public static class RelatedProductsListAdapter extends SourcedLotCardArrayAdapter {

        /**
         * The source label chooses the lot source and alert extras used for analytics.
         */
        private String source;

        public RelatedProductsListAdapter(AppCompatActivity activity,
                                          RestServiceManager.ServiceResponseHandler handler,
                                          String source) {
            super(activity, handler);
            this.source = source;
        }

        @Override
        protected int getCardLayoutId() {
            return R.layout.related_product_card_wrapper;
        }

        @Override
        public void onReminderClick(ILotCardView holder, Lot lot) {

            Activity activity = getActivity();
            // For "people_also_like" the source is forced to "related-lots"; any other label uses
            // getSource for the lot.
            String lotSource = this.source.equals("people_also_like") ? "related-lots" : getSource(
                    lot);
            if (activity != null && !activity.isFinishing()) {
                if (activity instanceof LotActivity) {
                    // Inside LotActivity a new LotActivity is started for the tapped lot and the
                    // current one is finished, which keeps the back stack from growing.
                    LotActivity.start(activity,
                            lot.getId(),
                            lot.getTitle().toString(),
                            lotSource,
                            0,
                            false);
                    activity.finish();
                } else if (activity instanceof LotListPagerActivity) {
                    ((LotListPagerActivity) getActivity()).openLot(lot, lotSource);
                }

            }
            // The controller's reminder handling runs after any navigation branch.
            controller.onReminderClick(holder, lot);

        }

        @Override
        public void onLotCardClick(View view, ILotCardView holder, Lot lot) {

            // Alert view and source extras are added only for the two known source labels.
            Map<String, String> extras = new HashMap<>();
            if (source.equals("similar-lots")) {
                extras.put("alert[view]", "similar-lots");
                extras.put("alert[source]", "similar-lots");
            } else if (source.equals("people_also_like")) {
                extras.put("alert[view]", "related-lots");
                extras.put("alert[source]", "related-lots");
            }
            // The lot id is always added, whatever the source.
            extras.put("alert[lot_id]", String.valueOf(lot.getId()));
            // The alert toggle is delegated to the controller with the lot's source and the extras
            // built above.
            controller.toggleAlert(view, holder, lot, getSource(lot), extras);
        }
    }
}
