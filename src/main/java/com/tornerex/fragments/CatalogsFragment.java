/*
 * Shows one catalog group as a vertical list of catalog rows and reports taps to a click handler.
 * newInstance copies the group's catalogs into the arguments bundle. After the view is bound in
 * onViewCreated, onActivityCreated reads that list back, fills the inner adapter and attaches it
 * to the RecyclerView. Each row is a CatalogsListItemView, and tapping it passes the catalog's id,
 * key and title to whatever handler setClickHandler last stored.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.interfaces.CatalogClickHandler;
import com.tornerex.jewelry.R;
import com.tornerex.models.CatalogGroup;
import com.tornerex.models.CatalogGroupItem;
import com.tornerex.widgets.CatalogsListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays a list of catalog items
 */
public class CatalogsFragment extends BaseFragment {

    public static final String TAG = CatalogsFragment.class.getName();
    public static final String ARG_CATALOG_CATEGORY = TAG + "arg.catalog_category";
    public static final String ARG_CATEGORY_POSITION = TAG + "arg.category_position";
    public static final String ARG_CATALOG_GROUP_ITEMS = TAG + ".arg.catalog_group_items";

    @BindView(R.id.list)
    RecyclerView mRecyclerView;

    private CatalogGroupAdapter adapter;
    private CatalogClickHandler.CatalogListClickHandler clickHandler;

    public static CatalogsFragment newInstance(@NonNull CatalogGroup catalogGroup, @NonNull String navigationCategory, @NonNull Integer categoryPosition) {

        CatalogsFragment fragment = new CatalogsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_POSITION, categoryPosition);
        args.putString(ARG_CATALOG_CATEGORY, navigationCategory);
        // The catalogs are copied into a new ArrayList, so later changes to the group's own list
        // do not reach the saved arguments.
        args.putParcelableArrayList(ARG_CATALOG_GROUP_ITEMS, new ArrayList<>(catalogGroup.getCatalogs()));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_catalogs, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here fills mRecyclerView before onActivityCreated, which runs later in the
        // fragment lifecycle and uses it.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are only set by newInstance, so a fragment built another way has none and
        // fails here; a missing list also fails in setItems, since ArrayList.addAll does not
        // accept null.
        Bundle bundle = getArguments();
        List<CatalogGroupItem> items = bundle.getParcelableArrayList(ARG_CATALOG_GROUP_ITEMS);

        // The adapter is kept if the same fragment instance gets a new view; setItems then
        // replaces its rows with the argument list.
        if (adapter == null) {
            adapter = new CatalogGroupAdapter(getActivity());
        }

        adapter.setItems(items);
        mRecyclerView.setAdapter(adapter);
        // Tells the RecyclerView that item changes never change its own size, so it can skip a
        // full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setClickHandler(CatalogClickHandler.CatalogListClickHandler handler) {
        this.clickHandler = handler;
    }

    private static class CatalogViewHolder extends RecyclerView.ViewHolder {

        CatalogsListItemView listItemView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a CatalogsListItemView, or this cast throws
            // ClassCastException.
            listItemView = (CatalogsListItemView) itemView;
        }
    }

    private class CatalogGroupAdapter extends RecyclerView.Adapter<CatalogViewHolder> {

        private final List<CatalogGroupItem> items = new ArrayList<>();
        private final LayoutInflater inflater;

        public CatalogGroupAdapter(@NonNull Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_catalogs, parent, false);
            CatalogViewHolder viewHolder = new CatalogViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CatalogViewHolder holder, int position) {
            final CatalogGroupItem item = getItem(position);
            holder.listItemView.setCatalogGroupItem(item);
            // A new listener is set on every bind and captures the item for this position, so a
            // recycled row reports the catalog it now shows. clickHandler is read at tap time, so
            // a handler set after binding still gets taps; no analytics source is passed.
            holder.listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (clickHandler != null) {
                        clickHandler.onCatalogClick(item.getId(), item.getKey(), item.getTitle(), null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Positions outside 0 to getItemCount() - 1 throw IndexOutOfBoundsException from List.get.
         */
        public CatalogGroupItem getItem(@IntRange(from = 0) int position) {
            CatalogGroupItem item = items.get(position);
            return item;
        }

        public void setItems(List<CatalogGroupItem> newItems) {
            // Rows are copied into the adapter's own list, so later changes to the caller's list
            // do not show until setItems runs again; notifyDataSetChanged then rebinds every row.
            synchronized (items) {
                items.clear();
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onViewRecycled(CatalogViewHolder holder) {
            super.onViewRecycled(holder);
            // Calls clearImages on the row view once its holder is recycled, before the holder is
            // bound to another catalog.
            holder.listItemView.clearImages();
        }
    }
}
