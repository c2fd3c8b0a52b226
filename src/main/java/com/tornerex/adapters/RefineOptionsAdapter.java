/*
 * RecyclerView adapter for the currently applied refine options, shown as text with a close
 * button. The list passed in is held by reference and edited in place. Closing a row first reports
 * the option's string to the listener, then removes it from that shared list and rebinds all rows.
 */
package com.tornerex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornerex.jewelry.R;

import java.util.List;

public class RefineOptionsAdapter extends RecyclerView.Adapter<RefineOptionsAdapter.ViewHolder>{

    private List<String> options;
    private CurrentRefineOptionsAdapterListener listener;

    public RefineOptionsAdapter(List<String> options, CurrentRefineOptionsAdapterListener listener) {
        super();
        this.options = options;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView optionText;
        ImageButton closeButton;

        public ViewHolder(View view) {
            super(view);
            optionText = (TextView) view.findViewById(R.id.current_refine_option);
            closeButton = (ImageButton) view.findViewById(R.id.option_close_button);
        }
    }

    public interface CurrentRefineOptionsAdapterListener {
        void onOptionRemoved(String optionName);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =  inflater.inflate(R.layout.list_item_current_refine_option, parent, false);
        ViewHolder viewHolder  =  new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.optionText.setText(options.get(position));
        // The tag holds the bind-time position. Because every removal calls notifyDataSetChanged,
        // all rows are rebound and their tags stay in step with the list.
        holder.closeButton.setTag(position);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // The listener runs before the removal, so it still sees the option in the list.
                // Example: with [A, B, C], closing B reports "B", the list becomes [A, C], and the
                // rebound C row gets tag 1.
                listener.onOptionRemoved(options.get(position));
                options.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
