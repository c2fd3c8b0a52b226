/*
 * Connects ManageAddressesFragment to its inflated view. The constructor fills the RecyclerView
 * and ProgressBar fields and wires the add button and an optional list to the fragment's handlers;
 * unbind undoes all of it.
 */
package com.tornerex.payflow;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class ManageAddressesFragment_ViewBinding implements Unbinder {
    private ManageAddressesFragment target;

    private View viewAddShippingAddress;
    private View viewList;

    /**
     * The recycler, progress bar and add button are required, so a missing id throws.
     * android.R.id.list is looked up plainly, and its item listener is set only when the layout
     * has one. The add button uses a debouncing listener so quick repeated taps are not all
     * delivered.
     */
    @UiThread
    public ManageAddressesFragment_ViewBinding(final ManageAddressesFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_address, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.addShippingAddressButton, "method 'onAddShippingAddressClicked'");
        this.viewAddShippingAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddShippingAddressClicked(clicked);
            }
        });
        view = source.findViewById(android.R.id.list);
        if (view != null) {
            this.viewList = view;
            ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    target.onEditShippingAddressClicked(parent, itemView, position, id);
                }
            });
        }
    }

    /**
     * Clearing target first makes any second call return at once. The list listener is cleared
     * only if it was bound.
     */
    @Override
    public void unbind() {
        ManageAddressesFragment target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressBar = null;

        viewAddShippingAddress.setOnClickListener(null);
        viewAddShippingAddress = null;
        if (viewList != null) {
            ((AdapterView<?>) viewList).setOnItemClickListener(null);
            viewList = null;
        }
    }
}
