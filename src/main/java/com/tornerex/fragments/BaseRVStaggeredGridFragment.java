/*
 * Base for grids of lot cards in a staggered RecyclerView. Subclasses supply the adapter, the
 * analytics source and optionally a paging scroll listener, and onActivityCreated wires them into
 * the views bound in onViewCreated. A card click toggles a lot's alert and a long click starts buy
 * now. Each request's UUID is kept in pendingActions with its lot, so the REST callbacks can match
 * responses, update the lot and pass it to the OnLotAction listener. Logged-out users are scrolled
 * to the card and shown embedded registration, which repeats the same action afterwards.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.Config;
import com.tornerex.activities.LotActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.fragments.dialog.ReminderConfirmationDialog;
import com.tornerex.fragments.dialog.ReminderDialogFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.preference.NagPreference;
import com.tornerex.registration.EmbeddedRegistrationFlowController;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.LotCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseRVStaggeredGridFragment extends BaseFragment implements LotCardOnClickListener {
    /**
     * Created in onActivityCreated by createLayoutManager; it is also used to scroll a card into
     * view for logged-out clicks.
     */
    protected StaggeredGridLayoutManager layoutManager;
    protected EndlessStaggeredGridScrollListener scrollListener;

    /**
     * Kept so that findLotPosition can query the adapter that was set on the RecyclerView.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Maps each outstanding request ID to the lot it was made for. Entries are removed once a
     * success or error for that ID arrives, and responses with unknown IDs change no lot.
     */
    protected ArrayMap<UUID, Object> pendingActions;

    protected abstract RecyclerView.Adapter createAdapter();

    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;

    @BindView(R.id.progress)
    ProgressBar mProgressBar;

    @BindView(R.id.layout_container)
    FrameLayout mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pendingActions = new ArrayMap<>();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before onActivityCreated, which uses mRecyclerView.
        ButterKnife.bind(this, view);

        // In automation runs the progress bar is hidden from the start.
        if (Config.isAutomation()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a live activity nothing is wired up, so the layout manager, scroll listener and
        // adapter stay unset.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        layoutManager = createLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);

        // Created after the layout manager so that a subclass can hand it to
        // EndlessStaggeredGridScrollListener; null means no paging.
        scrollListener = createScrollListener();
        if (scrollListener != null) {
            mRecyclerView.addOnScrollListener(scrollListener);
        }

        adapter = createAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        // With no item animator, a notifyItemChanged from an alert update redraws the card in
        // place instead of animating the change.
        mRecyclerView.setItemAnimator(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listener from the view being destroyed; the next onActivityCreated attaches
        // a new one.
        if (scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @CallSuper
    @Override
    public void onSuccess2(UUID requestId, String tag, Parcelable response) {
        // Only responses to requests this fragment started are handled, and the entry is removed
        // after the switch whatever the tag.
        if (pendingActions.containsKey(requestId)) {
            Object action = pendingActions.get(requestId);

            switch (tag) {
                case "post_lot_alert":
                    Lot item = (Lot) action;

                    AnalyticsUtil.logAlertSetSucceed(getAnalyticsSource() + "-card");

                    // The stored lot is changed in place and its count adjusted locally, for
                    // example 4 alerts become 5. It is then passed on so the adapter redraws that
                    // card.
                    item.setAlert(true);
                    item.setAlertsCount(item.getAlertsCount() + 1);

                    dispatchLotAction(item);

                    NagPreference.shouldShowNag(getFragmentManager(), false);

                    // The reminder confirmation dialog appears only after the first alert that is
                    // set; the flag is stored right after the dialog is shown.
                    if (SharedPreferencesUtil.isReminderTutorialShown() == false) {
                        ReminderConfirmationDialog.newBuilder()
                                .setLot(item)
                                .show(getFragmentManager(), ReminderDialogFragment.TAG);
                        SharedPreferencesUtil.setReminderTutorialShown(true);
                    }

                    break;

                case "post_lot_alert_destroy":
                    item = (Lot) action;
                    // Mirrors the set case: the flag clears and the count drops by one, for
                    // example from 5 to 4.
                    item.setAlert(false);
                    item.setAlertsCount(item.getAlertsCount() - 1);

                    dispatchLotAction(item);
                    break;

                case "post_buy_now_step_now":
                    DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.TAG);
                    // For buy now, the response itself is the Invoice that starts the payment
                    // flow; the stored lot is not used on success.
                    Invoice invoice = (Invoice) response;

                    PaymentsUtil.startPaymentFlow(getActivity(), invoice, "Buy Now");
                    break;
            }

            pendingActions.remove(requestId);
        }
    }

    @Override
    public void onError2(UUID requestId, String tag, Parcelable errorResponse) {
        if (pendingActions.containsKey(requestId)) {
            switch (tag) {
                case "post_buy_now_step_now":
                    DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.TAG);

                    ErrorResponse error = (ErrorResponse) errorResponse;
                    // Non-network failures show an alert with the server body, or a default text
                    // with the lot's title when the body is empty. Network failures go to the
                    // shared handler.
                    if (!error.isNetworkError()) {
                        String title = getString(R.string.buy_now_not_available);
                        String message = error.getBody();

                        if (TextUtils.isEmpty(message)) {
                            Lot item = (Lot) pendingActions.get(requestId);
                            message = getString(R.string.buy_now_not_available_default_message, item.getTitle());
                        }

                        AlertDialogFragment.builderWithText(title, message)
                                .setPositiveBtnText(getString(R.string.ok_caps))
                                .show(getFragmentManager(), AlertDialogFragment.TAG);
                    } else {
                        super.handleErrorResponse((ErrorResponse) errorResponse);
                    }
                    break;
                default:
                    // Other tags, including alert set and destroy, fall back to the shared error
                    // handling and leave the lot unchanged.
                    super.handleErrorResponse((ErrorResponse) errorResponse);
                    break;
            }

            pendingActions.remove(requestId);
        } else if (errorResponse instanceof ErrorResponse) {
            super.handleErrorResponse((ErrorResponse) errorResponse);
        }
    }

    protected abstract String getAnalyticsSource();

    /**
     * Sets an alert from a card; the catalog grid adds its catalog, category and position.
     */
    protected UUID postLotAlert(long lotId, long productParentId) {
        // Tags the request as coming from a card with this fragment's analytics source; subclasses
        // may override this to send more.
        return restServiceManager.postLotAlertFromView(lotId, productParentId, "card", getAnalyticsSource());
    }

    @Override
    public void onLotCardClick(View view, ILotCardView cardView, Lot item) {
        // In monkey mode card clicks are ignored entirely.
        if (SharedPreferencesUtil.isMonkeyMode()) {
            return;
        }

        if (LoggedInUtils.isLoggedIn()) {
            long id = item.getId();
            long productParentId = item.getProductParentId();
            UUID requestId;
            // The click toggles: a lot with an alert gets a destroy request and one without gets a
            // set request. Either way, the lot is stored under the returned request ID.
            if (item.hasAlert()) {
                AnalyticsUtil.logBreadcrumb("Destroy alert for Lot: " + id);

                requestId = restServiceManager.postLotAlertDestroy(id);
                pendingActions.put(requestId, item);
            } else {
                AnalyticsUtil.logBreadcrumb("Set alert for Lot: " + id);
                AnalyticsUtil.logSetAlert(getAnalyticsSource() + "-card");
                requestId = postLotAlert(id, productParentId);
                pendingActions.put(requestId, item);
            }
        } else {
            // The first post scrolls the card to the top once the list can take it. The nested
            // post shows the registration flow, anchored at the card view, after that scroll has
            // laid out. Its callback repeats this click once the user is available.
            mRecyclerView.post(() -> {
                int itemOffset = findLotPosition(item);
                layoutManager.scrollToPositionWithOffset(itemOffset, 0);
                mRecyclerView.post(() -> {
                    EmbeddedRegistrationFlowController.getInstance()
                            .show(mContainer, view, "staggered", 3, user -> onLotCardClick(view, cardView, item));
                });
            });
        }
    }

    private int findLotPosition(@NonNull Lot item) {
        // Asks whichever known adapter type is in use for the lot's index; any other adapter is
        // cast to LotAdapter.
        if (adapter instanceof LotsCatalogGridFragment.CatalogAdapter) {
            LotsCatalogGridFragment.CatalogAdapter catalogAdapter = (LotsCatalogGridFragment.CatalogAdapter) adapter;
            return catalogAdapter.indexOfLot(item);
        } else if (adapter instanceof LotsReminderGridFragment.GroupedReminderAdapter) {
            LotsReminderGridFragment.GroupedReminderAdapter reminderAdapter = (LotsReminderGridFragment.GroupedReminderAdapter) adapter;
            return reminderAdapter.indexOfLot(item);
        }

        LotAdapter lotAdapter = (LotAdapter) adapter;
        return lotAdapter.indexOfLot(item);
    }

    @Override
    public void onLotCardLongClick(View view, ILotCardView cardView, Lot item) {
        if (LoggedInUtils.isLoggedIn()) {
            // Only lots that allow buy now send a request. The non-cancelable progress dialog
            // stays up until onSuccess2 or onError2 dismisses it.
            if (item.canBuyNow()) {
                ProgressDialogFragment.newBuilder()
                        .setCancelable(false)
                        .setMessageResId(R.string.loading)
                        .show(getFragmentManager(), ProgressDialogFragment.TAG);
                UUID requestId = restServiceManager.postBuyNowStepNow(item.getId(), getAnalyticsSource());
                pendingActions.put(requestId, item);
            } else {
                AnalyticsUtil.logBreadcrumb("BN not available on current lot");
            }
        } else {
            // Same scroll-then-register sequence as onLotCardClick, repeating the long click
            // afterwards.
            mRecyclerView.post(() -> {
                int itemOffset = findLotPosition(item);
                layoutManager.scrollToPositionWithOffset(itemOffset, 0);
                mRecyclerView.post(() -> {
                    EmbeddedRegistrationFlowController.getInstance()
                            .show(mContainer, view, "staggered", 5, user -> onLotCardLongClick(view, cardView, item));
                });
            });
        }
    }

    @Override
    public void onReminderClick(ILotCardView cardView, Lot item) {
        // Opens the lot screen unless the activity is finishing; getActivity must not be null
        // here.
        if (!getActivity().isFinishing()) {
            ActivityCompat.startActivity(
                    getActivity(),
                    LotActivity.createIntent(getActivity(), item.getId(), null, getAnalyticsSource(), 0),
                    null
            );
        }
    }

    protected StaggeredGridLayoutManager createLayoutManager() {
        // The column count comes from the lots_span_count integer resource.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                getResources().getInteger(R.integer.lots_span_count),
                StaggeredGridLayoutManager.VERTICAL
        );
        // Lets the layout manager move items between spans to close gaps that appear as items
        // change.
        layoutManager.setGapStrategy(
                StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        );
        return layoutManager;
    }

    protected EndlessStaggeredGridScrollListener createScrollListener() {
        // The default of null means no paging listener is attached.
        return null;
    }

    /**
     * Holds one LotCardView, bound from the grid_item_lot_card_view layout inflated by LotAdapter.
     */
    public static class LotViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lot_card_view)
        LotCardView mLotCardView;

        public LotViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class LotAdapter extends RecyclerView.Adapter implements OnLotAction {
        /**
         * Guards writes to lots from onLotUpdated and setLots.
         */
        private final Object lock = new Object();
        private Context context;
        private LayoutInflater inflater;
        private List<Lot> lots;
        private LotCardOnClickListener clickListener;

        public LotAdapter(@NonNull Context context) {
            this.context = context;
            lots = new ArrayList<>();
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLotViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLotViewHolder((LotViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return lots.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleLotViewHolder((LotViewHolder) holder);
        }

        @Override
        public void onLotUpdated(Lot item) {
            // indexOf matches through Lot's equals, and a lot that is not in the list gives -1 and
            // is ignored.
            int index = indexOfLot(item);
            if (index >= 0) {
                synchronized (lock) {
                    lots.set(index, item);
                }
                notifyItemChanged(index);
            }
        }

        public void setLots(List<Lot> lots) {
            synchronized (lock) {
                // Copies the items into the adapter's own list, so later changes to the caller's
                // list do not reach the adapter; an empty list leaves the grid empty.
                this.lots.clear();
                this.lots.addAll(lots);
            }

            notifyDataSetChanged();
            ImageUtils.preloadCatalogImages(lots);
        }

        public LotViewHolder createLotViewHolder(ViewGroup parent, int viewType) {
            return new LotViewHolder(inflater.inflate(R.layout.grid_item_lot_card_view, parent, false));
        }

        /**
         * Each bind also sets the current click listener, so setClickListener affects only cards
         * bound after it.
         */
        public void bindLotViewHolder(LotViewHolder holder, int position) {
            Lot item = lots.get(position);
            holder.mLotCardView.setLot(item);
            holder.mLotCardView.setLotCardOnClickListener(clickListener);
        }

        public void recycleLotViewHolder(LotViewHolder holder) {
            // Clears the card's content when its holder is recycled, before the holder is reused
            // for another lot.
            holder.mLotCardView.clear();
        }

        public void setClickListener(LotCardOnClickListener listener) {
            clickListener = listener;
        }

        public int indexOfLot(@NonNull Lot item) {
            return lots.indexOf(item);
        }
    }

    public interface OnLotAction {
        void onLotUpdated(Lot item);
    }

    /**
     * Paging listener that calls loadPage with the current page when the items left to show come
     * within visibleThreshold of the first visible item, then waits until the item count grows.
     * Callers advance the page with incrementPage and stop paging with markEndReached.
     */
    public abstract class EndlessStaggeredGridScrollListener extends RecyclerView.OnScrollListener {
        private int previousItemCount;
        private boolean loading;
        private int visibleThreshold = 5;
        private int page;
        private boolean endReached;
        private StaggeredGridLayoutManager layoutManager;

        public EndlessStaggeredGridScrollListener(StaggeredGridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalItemCount = layoutManager.getItemCount();
            int itemCount = recyclerView.getChildCount();
            // Holds the first visible position in each span; the check below reads the first two.
            int[] span = layoutManager.findFirstVisibleItemPositions(null);

            // A load counts as finished once the total item count exceeds the count recorded when
            // it began.
            if (loading) {
                if (totalItemCount > previousItemCount) {
                    loading = false;
                    previousItemCount = totalItemCount;
                }
            }

            // Example: 40 items, 12 attached children and first visible positions {23, 24} give 28
            // <= 29, so a load starts; with {20, 21}, 28 > 26 and nothing happens.
            if (!endReached && !loading && totalItemCount - itemCount <= (Math.max(span[0], span[1]) + visibleThreshold)) {
                loading = true;
                previousItemCount = totalItemCount;
                // loadPage receives the page unchanged; this listener does not increment it.
                loadPage(page);
            }
        }

        public abstract void loadPage(int page);

        public int getPage() {
            return page;
        }

        public void incrementPage() {
            page++;
        }

        public void markEndReached() {
            endReached = true;
        }
    }

    /**
     * setLotActionListener must have been called before this runs; a null lot is reported to
     * analytics instead of being dispatched.
     */
    protected void dispatchLotAction(Lot item) {
        if (item != null) {
            lotActionListener.onLotUpdated(item);
        } else {
            AnalyticsUtil.reportException(new RuntimeException("lot card shouldn't be empty"));
        }
    }

    private OnLotAction lotActionListener;

    public void setLotActionListener(OnLotAction lotActionListener) {
        this.lotActionListener = lotActionListener;
    }
}
