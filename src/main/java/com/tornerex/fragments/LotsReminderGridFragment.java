/*
 * Shows the user's reminded lots in a staggered grid, grouped under title headers.
 * onActivityCreated requests the grouped alerts. onGroupedAlertList then replaces the adapter's
 * items with each group's title followed by its lots, or switches to an empty view when no group
 * has lots. Later pages come through the scroll listener as flat alert lists, which onAlertList
 * appends without headers. The adapter's list mixes String headers and Lot entries, and each
 * position's view type decides which holder and which bind path are used.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SearchActivity;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.interfaces.NavigationFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.models.alert.AlertList;
import com.tornerex.models.alert.GroupedAlertList;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.widgets.LotReminderCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a grid of reminded lots, grouped under titled headers.
 */
public class LotsReminderGridFragment extends BaseRVStaggeredGridFragment implements NavigationFragment {

    public static final String CLASS_NAME = LotsReminderGridFragment.class.getName();


    /**
     * Created lazily in createAdapter and kept for the fragment's life, wired as both click target
     * and lot action listener.
     */
    private GroupedReminderAdapter adapter;

    /**
     * Empty-state views that onGroupedAlertList shows when no group has lots.
     */
    @BindView(R.id.empty_grid)
    View mEmptyView;

    @BindView(R.id.reminders_list_empty_view_header)
    TextView mHeaderTextView;

    @BindView(R.id.empty_text)
    TextView mEmptyTextView;

    @BindView(R.id.no_reminders_background_image)
    ImageView mNoRemindersBackgroundImage;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_reminders_staggered_grid, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the grouped request is made here; later pages use getAlerts from the scroll
        // listener.
        restServiceManager.getGroupedAlerts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            // Search opens its own screen; other items go to the base class, whose result is
            // returned.
            case R.id.action_search: {
                startActivity(SearchActivity.createIntent(getContext()));
                break;
            }
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        if (adapter == null) {
            adapter = new GroupedReminderAdapter(getActivity());
            adapter.setClickListener(this);
            setLotActionListener(adapter);
        }

        return adapter;
    }

    @Override
    protected String getAnalyticsSource() {
        return "reminders";
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAlertList(AlertList alertList) {
        boolean wasScrollListenerAttached = scrollListener != null;
        if (alertList.getLots().isEmpty() && wasScrollListenerAttached) {
            scrollListener.markEndReached();
        } else {
            if (wasScrollListenerAttached) {
                scrollListener.incrementPage();
            }
            adapter.addLots(alertList.getLots());
        }

        // Clearing the sticky event prevents a re-registration from appending the same page again.
        EventBus.getDefault().removeStickyEvent(alertList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGroupedAlertList(GroupedAlertList groupedAlertList) {
        boolean wasScrollListenerAttached = scrollListener != null;
        boolean empty = true;
        // Stops at the first group that has lots and preloads only that group's images. empty
        // stays true if there are no groups or every group is empty; for groups with 0, 3 and 2
        // lots, the loop ends on the second group with empty false.
        for (GroupedAlertList.AlertGroup group : groupedAlertList.getGroups()) {
            empty = group.getLots().isEmpty();
            if (!empty) {
                ImageUtils.preloadCatalogImages(group.getLots());
                break;
            }
        }
        // Without a scroll listener, an empty result still takes the else branch and simply loads
        // an empty item list.
        if (empty && wasScrollListenerAttached) {
            // Clear out the grid of any remaining reminders
            adapter.clear();

            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            scrollListener.markEndReached();

            // The background image is shown only when
            // VerticalUtil.shouldShowNoRemindersBackgroundImage() returns true.
            mNoRemindersBackgroundImage.setVisibility(!VerticalUtil.shouldShowNoRemindersBackgroundImage() ? View.GONE : View.VISIBLE);
        } else {
            if (wasScrollListenerAttached) {
                scrollListener.incrementPage();
            }
            // Replaces every item, so a grouped result arriving after earlier pages discards the
            // lots those pages appended.
            adapter.setGroupedAlerts(groupedAlertList);
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // The spinner is hidden in both branches, and the sticky event is removed so it is not
        // delivered again on the next registration.
        mProgressBar.setVisibility(View.GONE);
        EventBus.getDefault().removeStickyEvent(groupedAlertList);
    }

    @Override
    public void onError2(UUID requestId, String action, Parcelable error) {
        // Only failures of the two alert requests restore the grid and hide the spinner; every
        // other action goes straight to the base class.
        switch (action) {
            case "get_alerts":
            case "get_grouped_alerts":
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                super.onError2(requestId, action, error);
                break;
            default:
                super.onError2(requestId, action, error);
                break;
        }
    }

    @Override
    protected EndlessStaggeredGridScrollListener createScrollListener() {
        return new EndlessStaggeredGridScrollListener(layoutManager) {
            @Override
            public void loadPage(int page) {
                // Page results return as AlertList events, which onAlertList handles.
                restServiceManager.getAlerts(page);
            }
        };
    }

    /**
     * No id is given here; the binding class wires this method to the browse catalogs button.
     */
    @OnClick
    void onBrowseCatalosClicked() {
        startActivity(NavigationActivity.getCatalogIntent(getActivity(), null, null));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.reminders_fragment_title);
    }

    @Override
    public boolean isTabVisible() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        // Unlike the catalog grid, this screen reports itself as refreshable.
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Header holders use the TextView constructor and leave mLotCardView null; lot holders bind
     * the reminder card.
     */
    public static class GroupedReminderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lot_reminder_view)
        LotReminderCardView mLotCardView;

        public GroupedReminderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The card layout holds both a reminder card and a plain lot card; this row shows the
            // reminder card and hides the plain one.
            mLotCardView.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.lot_card_view).setVisibility(View.GONE);
        }

        public GroupedReminderViewHolder(TextView itemView) {
            super(itemView);
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span lets a header run across all columns, so each group starts on its own
            // line.
            params.setFullSpan(true);

            itemView.setLayoutParams(params);
        }
    }

    /**
     * Items are String titles and Lot entries; getItemViewType gives 0 for a String, 1 for a Lot
     * and -1 for anything else.
     */
    public static class GroupedReminderAdapter extends RecyclerView.Adapter<GroupedReminderViewHolder>
            implements OnLotAction {

        private LotCardOnClickListener clickListener;

        private final List<Object> items;
        private final LayoutInflater inflater;
        private final Context context;

        public GroupedReminderAdapter(@NonNull Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public void onBindViewHolder(GroupedReminderViewHolder holder, int position) {
            bindReminderViewHolder(holder, position);
        }

        @Override
        public GroupedReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReminderViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(GroupedReminderViewHolder holder) {
            recycleViewHolder(holder);
        }

        public GroupedReminderViewHolder createReminderViewHolder(ViewGroup parent, int viewType) {
            GroupedReminderViewHolder holder = null;
            View itemView;
            // Type 0 inflates the header layout as a TextView, and type 1 inflates the card
            // layout.
            switch (viewType) {
                case 0:
                    TextView headerView = (TextView) inflater.inflate(R.layout.list_item_slot_group_header, parent, false);
                    holder = new GroupedReminderViewHolder(headerView);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.grid_item_lot_card_view, parent, false);
                    holder = new GroupedReminderViewHolder(itemView);
                    break;
            }
            return holder;
        }

        public void bindReminderViewHolder(GroupedReminderViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    // The position indexes items directly, so header entries count toward it.
                    String title = (String) items.get(position);
                    ((TextView) holder.itemView).setText(title);
                    break;
                case 1:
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
            int result = -1;
            Object item = items.get(position);
            if (item instanceof String) {
                result = 0;
            } else if (item instanceof Lot) {
                result = 1;
            }
            return result;
        }

        @Override
        public void onLotUpdated(Lot lot) {
            // Found with List.indexOf, that is by Lot.equals. Unknown lots are ignored; a
            // replacement is followed by a single-row refresh.
            int i = indexOfLot(lot);
            if (i >= 0) {
                synchronized (items) {
                    items.set(i, lot);
                }
                notifyItemChanged(i);
            }
        }

        public void recycleViewHolder(GroupedReminderViewHolder holder) {
            switch (holder.getItemViewType()) {
                case 1:
                    // Only lot rows carry card state to release.
                    holder.mLotCardView.clear();
                    break;
            }
        }

        public int indexOfLot(@NonNull Lot lot) {
            return items.indexOf(lot);
        }

        public void setClickListener(LotCardOnClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Empties the grid; onGroupedAlertList calls it when the grouped alerts contain no lots.
         */
        public void clear() {
            synchronized (items) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Rebuilds items from scratch, putting each non-empty title before its group's lots.
         * Groups ("Today", [a, b]) and ("", [c]) give ["Today", a, b, c], so an untitled group's
         * lots follow the previous group without a header.
         */
        public void setGroupedAlerts(GroupedAlertList groupedAlertList) {
            synchronized (items) {
                items.clear();
                for (GroupedAlertList.AlertGroup group : groupedAlertList.getGroups()) {
                    if (!TextUtils.isEmpty(group.getTitle())) {
                        items.add(group.getTitle());
                    }
                    items.addAll(group.getLots());
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Appends at the end and refreshes the whole list, then preloads the new lots' images.
         */
        public void addLots(List<Lot> lots) {
            synchronized (items) {
                items.addAll(lots);
            }
            notifyDataSetChanged();

            ImageUtils.preloadCatalogImages(lots);
        }
    }
}
