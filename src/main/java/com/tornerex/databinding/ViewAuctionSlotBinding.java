/*
 * Binds a layout that has several root views, taking them as an array rather than as a single
 * root. The constructor passes the first root to super and scans all the roots with mapBindings
 * and the static id table into a twelve-slot array. It stores eleven mapped views, plus the
 * LinearLayout from slot 0, in final fields. The roots are then tagged with the binding and the
 * dirty flag is set. After that, invalidateAll, hasPendingBindings and executeBindings share the
 * flag under the instance lock.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class ViewAuctionSlotBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    @NonNull
    public final TextView activeLotAlert;
    @NonNull
    public final TextView activeLotBidCount;
    @NonNull
    public final ImageView activeLotImage;
    @NonNull
    public final TextView activeLotOff;
    @NonNull
    public final TextView activeLotRetailPrice;
    /**
     * Typed as a plain View, so any widget class in the layout passes the cast.
     */
    @NonNull
    public final View auctioneerTimerIndicator;
    @NonNull
    public final Button bidButton;
    @NonNull
    public final FrameLayout buttonLayout;
    @NonNull
    public final ProgressBar buttonProgress;
    @NonNull
    public final TextView highestBidderText;
    private long mDirtyFlags = -1;
    /**
     * Private field holding the LinearLayout in slot 0.
     */
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView outbidOverlay;

    static {
        // Eleven ids fill slots 1 to 11, and slot 0 is kept for the LinearLayout.
        viewIndexMap.put(R.id.auction_active_lot_img, 1);
        viewIndexMap.put(R.id.bid_btn_layout, 2);
        viewIndexMap.put(R.id.auction_bid_btn, 3);
        viewIndexMap.put(R.id.button_progress, 4);
        viewIndexMap.put(R.id.auction_outbid_overlay, 5);
        viewIndexMap.put(R.id.auction_auctioneer_timer_indicator, 6);
        viewIndexMap.put(R.id.active_lot_alert, 7);
        viewIndexMap.put(R.id.highest_bidder, 8);
        viewIndexMap.put(R.id.auction_active_lot_retail_price, 9);
        viewIndexMap.put(R.id.auction_active_lot_off, 10);
        viewIndexMap.put(R.id.active_lot_bid_count, 11);
    }

    /**
     * roots must have at least one element, because roots[0] is read before anything else and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public ViewAuctionSlotBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The first root serves as the binding's root view for the base class.
        super(bindingComponent, roots[0], 0);
        // Twelve slots cover slot 0 and the mapped slots up to 11, searched across every root in
        // the array.
        Object[] bindings = mapBindings(bindingComponent, roots, 12, includedLayouts, viewIndexMap);
        // Slots come from the table, not from field order. For example, activeLotAlert reads slot
        // 7 and activeLotBidCount reads slot 11, and a wrong widget type at either slot throws
        // ClassCastException.
        this.activeLotAlert = (TextView) bindings[7];
        this.activeLotBidCount = (TextView) bindings[11];
        this.activeLotImage = (ImageView) bindings[1];
        this.activeLotOff = (TextView) bindings[10];
        this.activeLotRetailPrice = (TextView) bindings[9];
        this.auctioneerTimerIndicator = (View) bindings[6];
        this.bidButton = (Button) bindings[3];
        this.outbidOverlay = (TextView) bindings[5];
        this.buttonLayout = (FrameLayout) bindings[2];
        this.buttonProgress = (ProgressBar) bindings[4];
        this.highestBidderText = (TextView) bindings[8];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the marker tag on the slot-0 view.
        this.mboundView0.setTag(null);
        // Ties every root in the array to this binding, not just the first.
        setRootTag(roots);
        // The flag ends at 1 with a pass requested.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Runs after the lock is released, once the flag is already 1.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A nonzero value means either -1 before the constructor's invalidateAll or 1 after
            // any invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false for every id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Zero observed fields were registered, so no change is handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and cleared together under the lock, and no view is touched.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
