/*
 * ArrayAdapter of FacetValue rows for an autocomplete field. Each row shows the facet's text and
 * its count in parentheses. A copy of the starting values is taken at construction, and every
 * filter pass matches against that full copy, so typing a shorter prefix can bring back rows that
 * a longer one removed. Results are published by clearing and refilling the adapter's own list,
 * which is also the list getView reads through items.
 */
package com.tornerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.models.FacetValue;

import java.util.ArrayList;
import java.util.Locale;

public class RefineAutoCompleteTextViewAdapter extends ArrayAdapter<FacetValue> {

    /**
     * Snapshot of the constructor's list, never changed afterwards. It is the only source for
     * filtering.
     */
    private ArrayList<FacetValue> allValues;
    private ArrayList<FacetValue> filteredValues;
    /**
     * The list handed to ArrayAdapter, which keeps it as its backing list. clear() and add() in
     * publishResults therefore change this list too.
     */
    private ArrayList<FacetValue> items;
    private int itemLayoutId;

    public RefineAutoCompleteTextViewAdapter(Context context, int rowResId, ArrayList<FacetValue> items) {
        super(context, rowResId, items);
        this.items = items;
        this.filteredValues = new ArrayList<>();
        this.itemLayoutId = rowResId;
        this.allValues = new ArrayList<>(items);
    }

    public View getView(int position, View row, ViewGroup parent) {
        View v;
        if (row == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row layout's own root layout parameters are not
            // applied against the dropdown.
            v = vi.inflate(itemLayoutId, null);
        } else {
            v = row;
        }

        FacetValue facetValue = items.get(position);

        if (facetValue != null) {
            TextView nameView = (TextView) v.findViewById(R.id.refine_detail_item_name);
            if (nameView != null) {
                nameView.setText(facetValue.getText());
            }

            TextView countView = (TextView) v.findViewById(R.id.result_number);
            if (countView != null) {
                // The in_parentheses format string receives the count. A count of 12 renders
                // through that string, for example as "(12)".
                countView.setText(getContext().getString(R.string.in_parentheses, facetValue.getCount()));
            }
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Supplies the text placed in the field when a suggestion is chosen: the facet's text
            // rather than the object's toString.
            return toText(resultValue);
        }

        public String toText(Object resultValue) {
            FacetValue facetValue = (FacetValue) resultValue;
            return  facetValue.getText();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;

            // Matching is a case-insensitive prefix test in the default locale. With values "Gold"
            // and "Silver", the constraint "go" keeps only "Gold".
            if (constraint != null) {
                // Retrieve the autocomplete results.
                filteredValues = new ArrayList<>();
                for (FacetValue value : allValues) {
                    if (value.getText().toLowerCase(Locale.getDefault()).startsWith(
                            constraint.toString().toLowerCase(Locale.getDefault()))) {
                        filteredValues.add(value);
                    }
                }

                filterResults = new FilterResults();
                // The results point at this pass's own filteredValues list; the next filter pass
                // builds a new list.
                filterResults.values = filteredValues;
                filterResults.count = filteredValues.size();
            } else {
                // A null constraint yields empty results with count 0, which publishResults
                // ignores.
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<FacetValue> filteredList = (ArrayList<FacetValue>) results.values;
            // Only a pass with at least one match replaces the rows. A pass with zero matches
            // leaves the previously shown rows in place.
            if (results != null && results.count > 0) {
                clear();
                for (FacetValue c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

}
