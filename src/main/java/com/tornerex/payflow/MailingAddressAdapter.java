/*
 * Keeps its own copy of an address list and feeds it to a RecyclerView, one row per address, with
 * stable ids taken from each address's id. Rows are created by newAddressViewHolder and filled by
 * bindAddressViewHolder. The list can be replaced wholesale or changed at one position, and each
 * change is followed by the matching notify call. Row taps go through
 * AddressViewHolder.onAddressClicked to the registered AddressSelectedListener, together with the
 * address and its current position.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.MailingAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for displaying mailing addresses in a RecyclerView
 */

public class MailingAddressAdapter extends RecyclerView.Adapter<MailingAddressAdapter.AddressViewHolder> {

    private List<MailingAddress> addresses;
    private LayoutInflater layoutInflater;
    private Context context;
    private AddressSelectedListener addressSelectedListener;

    public MailingAddressAdapter(@NonNull Context context, @Nullable List<MailingAddress> addresses) {
        this.context = context;
        // Stable ids require getItemId to give each address a distinct value; it returns
        // MailingAddress.getId.
        setHasStableIds(true);
        layoutInflater = LayoutInflater.from(this.context);
        // The list is copied so the caller's list and this adapter do not share changes; a null
        // list becomes empty.
        this.addresses = addresses == null ? new ArrayList<MailingAddress>() : new ArrayList<>(addresses);
    }

    public AddressViewHolder newAddressViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(layoutInflater.inflate(R.layout.list_item_mailing_address, parent, false));
    }

    /**
     * Clears the list and then appends all new entries. newAddresses must not be null, because
     * addAll would throw. notifyDataSetChanged redraws every row.
     */
    public void replaceAddresses(List<MailingAddress> newAddresses) {
        if (addresses.size() != 0) {
            addresses.clear();
        }
        addresses.addAll(newAddresses);
        notifyDataSetChanged();
    }

    @Override public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindAddressViewHolder(holder, position);
    }

    public void bindAddressViewHolder(AddressViewHolder holder, int position) {
        holder.mTxtName.setText(addresses.get(position).getName());
        // The second line of text is address1, a line break, then city, state, zip and country
        // separated by spaces, for example "1 Main St\nSpringfield IL 62701 USA".
        holder.mTxtAddress.setText(new StringBuilder(addresses.get(position).getAddress1())
            .append("\n")
            .append(addresses.get(position).getCity())
            .append(" ")
            .append(addresses.get(position).getState())
            .append(" ")
            .append(addresses.get(position).getZip())
            .append(" ")
            .append(addresses.get(position).getCountry()));
    }

    @Override public int getItemCount() {
        return addresses.size();
    }

    @Override public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    @Override public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newAddressViewHolder(parent, viewType);
    }

    /**
     * The position must lie between 0 and the current size, or List.add throws. The lock covers
     * only the list change; the notify call follows on the calling thread.
     */
    public void insertAddress(@IntRange(from=0, to=Integer.MAX_VALUE) int position, @NonNull MailingAddress address) {
        synchronized (addresses) {
            addresses.add(position, address);
        }
        notifyItemInserted(position);
    }

    /**
     * The position must be an existing index, or List.remove throws before any notify call.
     */
    public void removeAddress(@IntRange(from=0, to=Integer.MAX_VALUE) int position) {
        synchronized (addresses) {
            addresses.remove(position);
        }
        notifyItemRemoved(position);
    }

    public MailingAddress getAddress(@IntRange(from=0, to=Integer.MAX_VALUE) int position) {
        return addresses.get(position);
    }

    public void setAddressSelectedListener(AddressSelectedListener listener) {
        this.addressSelectedListener = listener;
    }

    public interface AddressSelectedListener {
        void onAddressSelected(MailingAddress address, int position);
    }

    /**
     * An inner (non-static) class, so click handling can read the adapter's list and listener
     * directly.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_mailing_info) View mMainLayout;
        @BindView(R.id.txt_name) TextView mTxtName;
        @BindView(R.id.txt_mailing_address) TextView mTxtAddress;

        public AddressViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * The position is read at tap time, so it reflects inserts and removals since binding. It
         * is NO_POSITION while the row is being removed, and the tap is then ignored.
         */
        @OnClick(R.id.address_row) void onAddressClicked() {
            int position = getAdapterPosition();
            if (addressSelectedListener != null && position != RecyclerView.NO_POSITION) {
                addressSelectedListener.onAddressSelected(addresses.get(position), position);
            }
        }

        public View getMainLayout() {
            return mMainLayout;
        }
    }
}
