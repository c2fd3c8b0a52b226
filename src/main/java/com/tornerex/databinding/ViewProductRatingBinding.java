/*
 * Binds a layout whose two top-level views, a RatingBar and a TextView, arrive as an array of
 * roots. viewIndexMap is null, so no view is found by id, and the two slots are filled from the
 * roots. Each root's marker tag is then cleared and the binding is attached to both. The usual
 * dirty flag links invalidateAll, hasPendingBindings and executeBindings under the instance lock.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewProductRatingBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    /**
     * Null because no view here is located by id.
     */
    @Nullable
    private static final SparseIntArray viewIndexMap = null;
    @NonNull
    public final RatingBar ratingBar;
    @NonNull
    public final TextView ratingText;
    private long mDirtyFlags = -1;

    /**
     * roots must be non-empty, since roots[0] is read first.
     */
    public ViewProductRatingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        super(bindingComponent, roots[0], 0);
        // Two slots, one for each root view.
        Object[] bindings = mapBindings(bindingComponent, roots, 2, includedLayouts, viewIndexMap);
        this.ratingBar = (RatingBar) bindings[0];
        // Both roots have their marker tag cleared, not just the first.
        this.ratingBar.setTag(null);
        this.ratingText = (TextView) bindings[1];
        this.ratingText.setTag(null);
        // Attaches the binding to every root in the array.
        setRootTag(roots);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true for the starting -1 and for 1.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and reset in one locked block.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
