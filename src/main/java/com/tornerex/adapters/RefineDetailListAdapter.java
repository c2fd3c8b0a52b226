/*
 * RecyclerView adapter that lists FacetValues, showing each one's text and its count in
 * parentheses. When a row is clicked, it reports that row's position to a
 * RefineDetailListAdapterListener. The list is held by reference and never changed here.
 */
package com.tornerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.models.FacetValue;

import java.util.List;

public class RefineDetailListAdapter extends RecyclerView.Adapter<RefineDetailListAdapter.ViewHolder> {
    private List<FacetValue> facetValues;

    private RefineDetailListAdapterListener listener;

    /**
     * Captured from the parent in onCreateViewHolder. RecyclerView creates a holder before binding
     * it, so onBindViewHolder always finds it set.
     */
    private Context context;

    public interface RefineDetailListAdapterListener {
        void onItemClick(int position);
    }

    public RefineDetailListAdapter(List<FacetValue> facetValues, RefineDetailListAdapterListener listener) {
        super();
        this.facetValues = facetValues;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;

        public ViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.refine_detail_item_name);
            this.countView = (TextView) view.findViewById(R.id.result_number);
        }
    }

    @Override
    public RefineDetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.list_item_refine_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RefineDetailListAdapter.ViewHolder holder, int position) {
        holder.nameView.setText(facetValues.get(position).getText());
        holder.countView.setText(context.getString(R.string.in_parentheses, facetValues.get(position).getCount()));
        // The click handler reads the position stored at bind time. That value is correct until
        // the list changes without the rows being rebound.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // Assumes a non-null listener. The constructor stores whatever it is given.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return facetValues.size();
    }
}
