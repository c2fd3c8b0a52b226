/*
 * Lot card adapter that also remembers a source string for each shown lot. It keeps the source in
 * a list aligned index by index with the lots. addLots replaces both lists, giving every lot in
 * the call the same source. Clicks and long clicks look that source up by the lot's position and
 * pass it to the controller.
 */
package com.tornerex.adapters;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tornerex.interfaces.ILotCardView;
import com.tornerex.models.Lot;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter for lot cards. It also associates a source to the lots being displayed.
 */
public abstract class SourcedLotCardArrayAdapter extends LotCardAdapter {

    private Object lock = new Object();
    /**
     * Kept the same length as the lot list, so sources.get(i) belongs to the lot at position i.
     */
    private List<String> sources;

    protected SourcedLotCardArrayAdapter(AppCompatActivity context, RestServiceManager.ServiceResponseHandler serviceResponseHandler) {
        super(context, serviceResponseHandler);
        this.sources = new ArrayList<>();
    }

    public String getSource(Lot lot) {
        int position = getLotPosition(lot);
        String source = getSourceAt(position);

        return source;
    }

    /**
     * Returns null for any index outside the list. This includes -1, which getLotPosition returns
     * for a lot that is not shown.
     */
    public String getSourceAt(int position) {
        String source = null;

        if (position >= 0 && position < sources.size()) {
            source = sources.get(position);
        }

        return source;
    }

    @Override
    public void onLotCardLongClick(View v, ILotCardView card, Lot lot) {
        // Long clicks go to buyNow, and ordinary clicks go to toggleAlert. Both are skipped in
        // this class's long-click path whenever isMonkeyMode() returns true.
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            controller.buyNow(v, card, lot, getSource(lot));
        }
    }

    @Override
    public void onLotCardClick(View v, ILotCardView card, Lot lot) {
        controller.toggleAlert(v, card, lot, getSource(lot), null);
    }

    /**
     * Replaces rather than appends. After addLots with three lots and source "home", both lists
     * hold exactly three entries, whatever was shown before.
     */
    public void addLots(Collection<Lot> lots, String source) {
        synchronized (lock) {
            sources.clear();
            for (int i = 0; i < lots.size(); i++) {
                sources.add(source);
            }
        }
        super.setLots(lots);
    }
}
