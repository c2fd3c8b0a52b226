/*
 * Shows one catalog's lots in a paged staggered grid. newInstance packs the catalog id, name and
 * optional category data into arguments. onActivityCreated reads them and requests the first page;
 * each Catalog event delivered on the main thread appends its lots to the adapter and advances the
 * scroll listener, whose loadPage requests the following pages. The adapter keeps a mixed item
 * list in which an optional reminder notice sits at index 0 ahead of the lots, while the fragment
 * keeps its own lots list without the notice for opening the lot pager. Toolbar actions pop the
 * back stack or open the refine screen with this catalog set as a search parameter.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.Config;
import com.tornerex.activities.LotListPagerActivity;
import com.tornerex.activities.RefineActivity;
import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.interfaces.NavigationFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.models.catalog.Catalog;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.LotCardView;
import com.tornerex.widgets.OneTimeNotice;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a grid of lots for a given catalog.
 */
public class LotsCatalogGridFragment extends BaseRVStaggeredGridFragment implements NavigationFragment {

    /**
     * Bundle keys are built from the fully qualified class name; newInstance writes them and
     * onActivityCreated reads them back.
     */
    public static final String CLASS_NAME = LotsCatalogGridFragment.class.getName();
    public static final String ARG_CATALOG_ID = CLASS_NAME + ".arg.catalogId";
    public static final String ARG_CATALOG_NAME = CLASS_NAME + "arg.catalogName";
    public static final String ARG_CATALOG_CATEGORY = CLASS_NAME + "arg.catalog_category";
    public static final String ARG_CATEGORY_POSITION = CLASS_NAME + "arg.category_position";
    public static final String ARG_PERFORMANCE = CLASS_NAME + "arg.performance";


    /**
     * Created lazily by createAdapter and reused afterwards, so its items outlive a re-created
     * view for as long as the fragment instance lives.
     */
    private CatalogAdapter catalogAdapter;

    /**
     * Kept as a string and parsed with Long.valueOf or Long.parseLong wherever a request or intent
     * needs it, so a non-numeric value fails at those calls.
     */
    String catalogId;
    private String catalogName;
    private String catalogCategory;
    /**
     * Boxed so that an absent position can be held as null; onActivityCreated sets it to null when
     * the argument key is missing.
     */
    private Integer categoryPosition;

    /**
     * Every lot received so far, in arrival order and without the notice entry; the whole list is
     * handed to the lot pager when a reminder is clicked.
     */
    private List<Lot> lots = new ArrayList<>();


    /**
     * catalogId is stored even when empty, with only a breadcrumb logged. Category and position
     * are put only when non-null, so otherwise their keys are absent, and onActivityCreated relies
     * on that to restore a null position.
     */
    public static LotsCatalogGridFragment newInstance(String catalogId, String catalogName,
                                                      String catalogCategory, Integer categoryPosition) {
        LotsCatalogGridFragment fragment = new LotsCatalogGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATALOG_ID, catalogId);
        if (TextUtils.isEmpty(catalogId)) {
            AnalyticsUtil.logBreadcrumb("Log id is empty");
        }
        args.putString(ARG_CATALOG_NAME, catalogName);


        if (catalogCategory != null) args.putString(ARG_CATALOG_CATEGORY, catalogCategory);
        if (categoryPosition != null) args.putInt(ARG_CATEGORY_POSITION, categoryPosition);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Built only once. It is wired as both the card click target and the lot action listener,
        // so lot updates reach onLotUpdated.
        if (catalogAdapter == null) {
            catalogAdapter = new CatalogAdapter(getActivity());
            catalogAdapter.setClickListener(this);
            setLotActionListener(catalogAdapter);
            catalogAdapter.notifyDataSetChanged();
        }

        return catalogAdapter;
    }

    @Override
    protected String getAnalyticsSource() {
        return "catalog";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_base_rv_staggered_grid, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();

        // When Config.isAutomation() is true the arguments are not read, and the fields keep
        // whatever values they already hold.
        if (!Config.isAutomation()) {
            catalogId = arguments.getString(ARG_CATALOG_ID);
            if (TextUtils.isEmpty(catalogId)){
                AnalyticsUtil.reportException(new InvalidParameterException("Catalog id shouldn't be empty"));
            }

            catalogName = arguments.getString(ARG_CATALOG_NAME);
            catalogCategory = arguments.getString(ARG_CATALOG_CATEGORY);
            // containsKey is needed because getInt returns 0 for a missing key, which could not be
            // told apart from a real position 0.
            categoryPosition = arguments.containsKey(ARG_CATEGORY_POSITION) ? arguments.getInt(ARG_CATEGORY_POSITION) : null;
        }

        // The first page is requested only while the activity is alive and an id exists. The page
        // number comes from the scroll listener, so the same counter drives later loadPage calls.
        if (getActivity() != null && !getActivity().isFinishing() && !TextUtils.isEmpty(catalogId)) {
            restServiceManager.getCatalog(Long.valueOf(catalogId), scrollListener.getPage());
        }

    }

    /**
     * Sticky, so a catalog posted before this fragment registered is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCatalogRecieved(Catalog catalog) {
        boolean wasScrollListenerAttached = scrollListener != null;
        // An empty page with a listener present marks the end of paging. With no listener, the
        // else branch runs and an empty list is appended.
        if (catalog.getLots().isEmpty() && wasScrollListenerAttached) {
            scrollListener.markEndReached();
        } else {
            if (wasScrollListenerAttached) {
                scrollListener.incrementPage();
            }

            // The notice is offered while the preference key has never been set;
            // showReminderNotice itself avoids inserting a second one on later pages.
            boolean shouldShowNotice = SharedPreferencesUtil.isKeyUnset("catalog_reminder_notice");

            // The fragment list is updated alongside the adapter, so both hold the same lots; the
            // adapter's lots are shifted by one when the notice is shown.
            lots.addAll(catalog.getLots());

            catalogAdapter.showReminderNotice(shouldShowNotice);
            catalogAdapter.addLots(catalog.getLots());
            catalogAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        // Removing the consumed event keeps EventBus from delivering the same page again on the
        // next sticky registration, which would append its lots twice.
        EventBus.getDefault().removeStickyEvent(catalog);
    }

    @Override
    public void onError2(UUID requestId, String action, Parcelable error) {
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        super.onError2(requestId, action, error);
    }

    @Override
    protected EndlessStaggeredGridScrollListener createScrollListener() {
        // Pages after the first are requested with the same catalog id, and their results return
        // through onCatalogRecieved.
        return new EndlessStaggeredGridScrollListener(layoutManager) {
            @Override
            public void loadPage(int page) {
                restServiceManager.getCatalog(Long.valueOf(catalogId), page);
            }
        };
    }

    @Override
    protected UUID postLotAlert(long lotId, long productParentId) {
        return restServiceManager.postLotAlert(lotId, productParentId, catalogId, catalogCategory, categoryPosition,
                "card", getAnalyticsSource());
    }

    @Override
    public void onReminderClick(ILotCardView lotView, Lot lot) {
        // Open the lot pager on the clicked lot.
        if (!getActivity().isFinishing()) {
            Context context = getActivity();
            // The pager receives the fragment's lots list rather than the adapter items, so the
            // notice entry never appears in it; the clicked lot is identified by its id.
            context.startActivity(LotListPagerActivity.createIntent(context, lot.getId(), lots, Long.parseLong(catalogId)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home pops one entry only when the back stack has one; either way the item counts
                // as handled.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            }
            case R.id.action_filter_catalog:
                openRefineScreen();
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    public void openRefineScreen() {
        // The catalog is added as a search parameter before takeParameters is called, so the
        // search request and the refine screen both start from this catalog.
        SearchParameterManager.getInstance().addCatalogParameter(
                "catalog_id", catalogId, catalogName);
        restServiceManager.getSearchResults(SearchParameterManager.getInstance().takeParameters());
        startActivity(RefineActivity.createIntent(getActivity()));
    }

    @Override
    public String getTitle(Context context) {
        // Null when no name was passed in the arguments, or when automation mode skipped reading
        // them.
        return catalogName;
    }

    @Override
    public boolean isTabVisible() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Serves two row kinds. The card constructor binds mLotCardView and leaves notice null; the
     * notice constructor sets notice and leaves mLotCardView null. Callers therefore pick the
     * field by view type.
     */
    public static class CatalogViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.lot_card_view)
        LotCardView mLotCardView;

        OneTimeNotice notice;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public CatalogViewHolder(OneTimeNotice notice) {
            super(notice);
            this.notice = notice;

            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span makes the notice stretch across every column of the staggered grid instead
            // of filling one column.
            params.setFullSpan(true);

            this.notice.setLayoutParams(params);
        }
    }

    /**
     * Items mix lots with one Boolean notice marker. getItemViewType maps lots to 2 and anything
     * else to 0; for example, [true, lotA, lotB] gives types 0, 2, 2.
     */
    public static class CatalogAdapter extends RecyclerView.Adapter<CatalogViewHolder>
            implements OnLotAction,
            OneTimeNotice.OnOneTimeNoticeCloseListener {

        private LotCardOnClickListener clickListener;

        /**
         * Holds the notice marker at index 0 when it is shown, followed by the lots in arrival
         * order.
         */
        private List<Object> items;
        private LayoutInflater inflater;
        private Context context;

        public CatalogAdapter(@NonNull Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public void onBindViewHolder(CatalogViewHolder holder, int position) {
            bindCatalogViewHolder(holder, position);
        }

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCatalogViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(CatalogViewHolder holder) {
            recycleViewHolder(holder);
        }

        public CatalogViewHolder createCatalogViewHolder(ViewGroup parent, int viewType) {
            CatalogViewHolder holder;
            View itemView;
            // Type 0 inflates the notice layout and casts it to OneTimeNotice; type 2 and any
            // other value fall through to the card layout.
            switch (viewType) {
                case 0:
                    itemView = inflater.inflate(R.layout.catalog_reminder_notice, parent, false);
                    holder = new CatalogViewHolder((OneTimeNotice) itemView);
                    break;
                case 2:
                default:
                    itemView = inflater.inflate(R.layout.grid_item_lot_card_view, parent, false);
                    holder = new CatalogViewHolder(itemView);
                    break;
            }
            return holder;
        }

        public void bindCatalogViewHolder(CatalogViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    // Registering the adapter means closing the notice calls onClose, which drops
                    // index 0.
                    holder.notice.setListener(this);
                    break;
                case 2:
                    // The position indexes items directly, so it includes the one-row offset of
                    // the notice.
                    Lot lot = (Lot) items.get(position);
                    holder.mLotCardView.setLot(lot);
                    holder.mLotCardView.setLotCardOnClickListener(clickListener);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            return item instanceof Lot ? 2 : 0;
        }

        @Override
        public void onLotUpdated(Lot lot) {
            // Matches with List.indexOf, that is by Lot.equals; a lot that is not in the grid is
            // ignored.
            int index = indexOfLot(lot);
            if (index >= 0) {
                synchronized (items) {
                    // Replacing the entry makes later binds show the updated lot, and
                    // notifyItemChanged rebinds only that row.
                    items.set(index, lot);
                }

                notifyItemChanged(index);
            }
        }

        public void recycleViewHolder(CatalogViewHolder holder) {
            switch (holder.getItemViewType()) {
                case 2:
                    // Only card rows hold lot state to clear; notice rows are left as they are.
                    holder.mLotCardView.clear();
                    break;
            }
        }

        @Override
        public void onClose() {
            synchronized (items) {
                // Removes index 0, where showReminderNotice puts the notice; the lots behind it
                // shift down by one.
                items.remove(0);
                notifyItemRemoved(0);
            }
        }

        public int indexOfLot(@NonNull Lot lot) {
            return items.indexOf(lot);
        }

        public void setClickListener(LotCardOnClickListener listener) {
            this.clickListener = listener;
        }

        public void showReminderNotice(boolean shouldShow) {
            // Inserts only when the list is empty or starts with a lot, so a notice already at
            // index 0 is not duplicated. For example, on page two items[0] is the Boolean and
            // nothing is added.
            if (shouldShow && (items.isEmpty() || items.get(0) instanceof Lot)) {
                synchronized (items) {
                    // The stored value is the Boolean flag itself, which is true here and serves
                    // only as a non-Lot marker.
                    items.add(0, shouldShow);
                }

                notifyItemInserted(0);
            }
        }

        public void addLots(List<Lot> lots) {
            synchronized (items) {
                items.addAll(lots);
            }
            // The whole list is refreshed after appending, and then the new lots' images are
            // preloaded.
            notifyDataSetChanged();
            ImageUtils.preloadCatalogImages(lots);
        }
    }

}
