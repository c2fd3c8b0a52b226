/*
 * Abstract RecyclerView adapter that shows Lot objects as cards. Each subclass supplies the card
 * layout, whose root view must implement ILotCardView because binding casts itemView to it.
 * setLots copies a new collection into the internal list and refreshes every row. Card clicks,
 * long clicks and reminder clicks come back through LotCardOnClickListener and are forwarded to a
 * LotCardController built from the same activity.
 */
package com.tornerex.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.controls.LotCardController;
import com.tornerex.exceptions.lot.LotCardAdapterException;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.models.Lot;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter for showing lot cards.
 */
public abstract class LotCardAdapter extends RecyclerView.Adapter implements LotCardOnClickListener {

    /**
     * Held only while setLots clears and refills the list. The other methods read the list without
     * it.
     */
    private Object lock = new Object();

    protected Context context;
    protected LotCardController controller;

    private List<Lot> lots;
    private LayoutInflater inflater;

    public LotCardAdapter(AppCompatActivity context, RestServiceManager.ServiceResponseHandler serviceResponseHandler) {
        this.context = context;
        lots = new ArrayList<>();
        controller = new LotCardController(context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected Activity getActivity() {
        return controller.getActivity();
    }

    /**
     * The layout is inflated for every holder. Its root is cast to ILotCardView in
     * bindCardViewHolder, so any other root type fails with ClassCastException at bind time.
     */
    protected abstract int getCardLayoutId();

    /**
     * The elements are copied, so later changes to the caller's collection do not show. An empty
     * collection leaves the adapter with zero rows.
     */
    public void setLots(Collection<Lot> lots) {
        synchronized (lock) {
            this.lots.clear();
            this.lots.addAll(lots);
        }

        notifyDataSetChanged();
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getCardLayoutId(), parent, false);
        CardViewHolder viewHolder = new CardViewHolder(view);
        return viewHolder;
    }

    /**
     * Each bind also registers this adapter as the card's click listener, so clicks on a recycled
     * card are routed back through this adapter.
     */
    public void bindCardViewHolder(CardViewHolder viewHolder, int position) {
        Object lot = lots.get(position);
        if (lot instanceof Lot) {
            ILotCardView card = (ILotCardView) viewHolder.itemView;
            card.setLot((Lot) lot);
            card.setLotCardOnClickListener(this);
        } else {
            AnalyticsUtil.reportException(LotCardAdapterException.create(""));
        }
    }

    /**
     * Uses Lot.equals. It returns -1 for a lot that is not shown, and the first index when equal
     * lots appear more than once.
     */
    public int getLotPosition(Lot lot) {
        return lots.indexOf(lot);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return lots.size();
    }

    @Override
    public void onLotCardClick(View v, ILotCardView cardView, Lot lot) {
        controller.onLotCardClick(v, cardView, lot);
    }

    @Override
    public void onLotCardLongClick(View v, ILotCardView cardView, Lot lot) {
        // Long clicks are dropped whenever SharedPreferencesUtil.isMonkeyMode() returns true.
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            controller.onLotCardLongClick(v, cardView, lot);
        }
    }

    @Override
    public void onReminderClick(ILotCardView cardView, Lot lot) {
        controller.onReminderClick(cardView, lot);
    }
}
