/*
 * Two-section RecyclerView adapter for refine options. Positions 0 to filters.size()-1 show the
 * active Filters, each with a clear icon. The following positions show facet names, each with an
 * arrow. Example: with 2 filters and 3 names, the count is 5. Position 3 shows facetNames[1].
 * Tapping it reports onItemClick(1), an index into facetNames. Tapping clear on position 1 reports
 * onFilterCleared(1). A null filters list means only facet names are shown.
 */
package com.tornerex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.models.Filter;

import java.util.List;

public class RefineListAdapterV2 extends RecyclerView.Adapter<RefineListAdapterV2.ViewHolder> {
    private List<String> facetNames;
    private List<Filter> filters;

    private RefineListAdapterListener listener;

    public interface RefineListAdapterListener {
        void onItemClick(int position);

        void onFilterCleared(int position);
    }

    public RefineListAdapterV2(List<Filter> filters,  List<String> facetNames, RefineListAdapterListener listener) {
        super();
        this.facetNames = facetNames;
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =  inflater.inflate(R.layout.list_item_refine, parent, false);
        ViewHolder viewHolder  = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * The id is the hashCode of the row's Filter or facet name, using the same position split as
     * binding. Equal names or equal filters give equal ids.
     */
    @Override
    public long getItemId(int position) {
        if (filters == null) {
            return facetNames.get(position).hashCode();
        } else if (filters.size() > position) {
            return filters.get(position).hashCode();
        }

        return facetNames.get(position - filters.size()).hashCode();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are reused across both sections. Each branch therefore resets the other branch's
        // visibility and click listeners, or a recycled row would keep stale handlers.
        if (filters != null && position < filters.size()) {
            holder.titleView.setText(filters.get(position).getFacetText());
            holder.valueView.setText(filters.get(position).getValueText());
            holder.valueView.setVisibility(View.VISIBLE);
            holder.defaultValueView.setVisibility(View.GONE);

            holder.arrowView.setVisibility(View.GONE);
            holder.clearView.setVisibility(View.VISIBLE);

            View.OnClickListener clearListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder is read from the tag, and its position is taken at click time
                    // rather than bind time, so the reported index stays correct after rows move.
                    // NO_POSITION, which occurs while the row is being removed or the data is
                    // refreshing, is ignored.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onFilterCleared(position);
                    }
                }
            };
            holder.clearView.setTag(holder);
            holder.clearView.setOnClickListener(clearListener);

            holder.itemView.setOnClickListener(null);
            holder.arrowView.setOnClickListener(null);
            holder.defaultValueView.setOnClickListener(null);

        } else {
            // Shifts the adapter position past the filter section. Example: with 2 filters,
            // position 2 shows facetNames[0].
            int filterPosition = position;

            if (filters != null) {
                filterPosition -= filters.size();
            }

            holder.titleView.setText(facetNames.get(filterPosition));
            holder.valueView.setVisibility(View.GONE);
            holder.defaultValueView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.clearView.setVisibility(View.GONE);

            View.OnClickListener listViewItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder vh = (ViewHolder) view.getTag();
                    int position = vh.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The listener receives an index into facetNames, not an adapter position.
                    if (filters != null) {
                        position = position - filters.size();
                    }

                    listener.onItemClick(position);
                }
            };
            holder.clearView.setOnClickListener(null);

            // The same listener serves the row, the arrow and the default value. Each carries the
            // holder as its tag so the listener can find the clicked row.
            holder.itemView.setTag(holder);
            holder.arrowView.setTag(holder);
            holder.defaultValueView.setTag(holder);

            holder.itemView.setOnClickListener(listViewItemClickListener);
            holder.arrowView.setOnClickListener(listViewItemClickListener);
            holder.defaultValueView.setOnClickListener(listViewItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // With filters present, both list sizes are summed. Without filters, only facetNames is
        // counted, and a null facetNames gives 0.
        return filters != null ? filters.size() + facetNames.size() : facetNames != null ? facetNames.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView  titleView;
        public TextView  defaultValueView;
        public TextView  valueView;
        public ImageView arrowView;
        public ImageView clearView;

        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.refine_item_title);
            defaultValueView = (TextView) view.findViewById(R.id.refine_item_default_value);
            valueView = (TextView) view.findViewById(R.id.refine_item_value);
            arrowView = (ImageView) view.findViewById(R.id.refine_detail_arrow);
            clearView = (ImageView) view.findViewById(R.id.clear);
        }
    }

    /**
     * Only the reference is replaced. No notify call is made, so rows change only when the caller
     * refreshes the adapter.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void setFacetNames(List<String> facetNames) {
        this.facetNames = facetNames;
    }
}
