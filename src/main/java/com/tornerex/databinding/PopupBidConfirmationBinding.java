/*
 * Binds a LinearLayout root and two inner LinearLayouts, found by id and held in final fields.
 * mboundView0 stays private, so code outside this class can reach only the two inner layouts
 * through it. The constructor fills the fields from mapBindings, claims the root and marks the
 * binding dirty. After that, invalidateAll sets the dirty flag to 1 and executeBindings sets it
 * back to 0.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tornerex.jewelry.R;

public class PopupBidConfirmationBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();

    /**
     * This is private, unlike the two inner layouts, and it is the same view as the root handed to
     * the constructor.
     */
    @NonNull
    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1;
    @NonNull
    public final LinearLayout pointerDownLayout;
    @NonNull
    public final LinearLayout pointerUpLayout;

    static {
        // Two ids fill slots 1 and 2, and the root takes slot 0, giving three slots in total.
        viewIndexMap.put(R.id.pointer_up, 1);
        viewIndexMap.put(R.id.pointer_down, 2);
    }

    public PopupBidConfirmationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 2 holds pointerDownLayout and slot 1 holds pointerUpLayout, matching the table
        // above.
        Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewIndexMap);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Removes the marker string that bind checks.
        this.mboundView0.setTag(null);
        this.pointerDownLayout = (LinearLayout) bindings[2];
        this.pointerUpLayout = (LinearLayout) bindings[1];
        setRootTag(root);
        // Requests the first pass, and until that pass runs hasPendingBindings returns true.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The lock is released before scheduling.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true for -1 and 1 alike.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Rejects every id by returning false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observed fields exist, so no change is handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Read and reset together under the lock. A invalidateAll that runs after this reset
            // leaves the flag at 1, so the rebind stays pending.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static PopupBidConfirmationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root that still carries this exact tag is accepted, and anything else, including
        // null, throws RuntimeException.
        if ("layout/popup_bid_confirmation_0".equals(view.getTag())) {
            return new PopupBidConfirmationBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
