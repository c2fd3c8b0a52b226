/*
 * Binds a small layout made of a LinearLayout root and one TextView, found through a one-entry id
 * table and stored in public final fields. After construction the dirty flag is 1 and a rebind has
 * been requested. executeBindings clears the flag and invalidateAll sets it again, both under the
 * instance lock. bind builds the binding only when the root still carries this layout's marker
 * tag.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class ViewGenericBannerBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    @NonNull
    public final TextView bannerText;
    private long mDirtyFlags = -1;
    @NonNull
    public final LinearLayout mboundView0;

    static {
        // This single mapping puts the text view in slot 1, and the root goes to slot 0.
        viewIndexMap.put(R.id.generic_banner_text, 1);
    }

    public ViewGenericBannerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots cover the root and the one mapped id.
        Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewIndexMap);
        this.bannerText = (TextView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout marker that bind compared against.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a pass pending.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Runs outside the lock, and the flag is already 1 when the request goes out.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means a pass is owed.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * There is nothing to bind, so this returns false for every id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observed fields exist, so this returns false for any call.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared under the lock, so hasPendingBindings reports false afterwards.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ViewGenericBannerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A missing or different tag fails this check and reaches the throw.
        if ("layout/view_generic_banner_0".equals(view.getTag())) {
            return new ViewGenericBannerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
