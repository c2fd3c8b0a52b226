/*
 * RecyclerView adapter that shows SpannableString suggestions, one per row, and reports the
 * clicked row's position to an optional listener. The suggestion list is set from outside through
 * setSuggestions, is held by reference, and is what getItemCount and binding read.
 */
package com.tornerex.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.jewelry.R;

import java.util.List;

/**
 * Adapter for suggestions list. Will load a text (SpannableString) into suggestion_item_title.
 */
public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.ViewHolder>{

    /**
     * Null until setSuggestions is called. getItemCount dereferences it, so it has to be set
     * before the adapter is attached to a RecyclerView.
     */
    private List<SpannableString> suggestions;
    private SuggestionListAdapterListener listener;

    /**
     * Listener for the adapter, reports a particular item of the list was clicked.
     */
    public interface SuggestionListAdapterListener {
        void onSuggestionClick(int position);
    }

    public SuggestionListAdapter(SuggestionListAdapterListener listener) {
        super();
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.suggestion_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =  inflater.inflate(R.layout.list_item_suggestion, parent, false);
        ViewHolder viewHolder  = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Passing the SpannableString directly keeps its styling spans in the row.
        holder.titleView.setText(suggestions.get(position));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener simply makes clicks do nothing. The position comes from the tag
                // written at bind time.
                if (listener != null) {
                    int position = (int) view.getTag();
                    listener.onSuggestionClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Stores the caller's list without copying it and without notifying. The caller refreshes the
     * adapter when needed.
     */
    public void setSuggestions(List<SpannableString> suggestions) {
        this.suggestions = suggestions;
    }

    public final List<SpannableString> getSuggestions() {
        return suggestions;
    }
}
