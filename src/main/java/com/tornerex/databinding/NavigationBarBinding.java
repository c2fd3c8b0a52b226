/*
 * Wraps a RadioGroup root holding three RadioButtons and gives each one a typed final field. The
 * constructor maps the buttons by id into slots 1 to 3 of a four-entry array from mapBindings. It
 * then clears the root's marker tag, attaches the binding to the root and marks all bindings
 * dirty. The dirty flag is the only mutable state. invalidateAll sets it and executeBindings
 * clears it, and both do so under the object's monitor.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tornerex.jewelry.R;

public class NavigationBarBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    @NonNull
    public final RadioButton browseCatalogsButton;
    @NonNull
    public final RadioButton liveNowButton;
    private long mDirtyFlags = -1;
    /**
     * This is the layout root, and because it is cast to RadioGroup the root must be one or the
     * constructor throws ClassCastException.
     */
    @NonNull
    public final RadioGroup mboundView0;
    @NonNull
    public final RadioButton remindersButton;

    static {
        viewIndexMap.put(R.id.btn_live_now, 1);
        viewIndexMap.put(R.id.btn_browse_catalogs, 2);
        viewIndexMap.put(R.id.btn_reminders, 3);
    }

    public NavigationBarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four is one more than the highest slot in viewIndexMap, which is 3.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIndexMap);
        this.browseCatalogsButton = (RadioButton) bindings[2];
        this.liveNowButton = (RadioButton) bindings[1];
        this.remindersButton = (RadioButton) bindings[3];
        this.mboundView0 = (RadioGroup) bindings[0];
        // Drops the marker string that bind compared against.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the flag at 1 with a rebind requested.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Runs outside the lock, so the scheduling call does not hold this monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings runs, and again after each invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variable ids are handled, so the result is false for any input.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Zero observed fields were passed to super, so this returns false for any call.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and cleared under the same lock that invalidateAll and
            // hasPendingBindings use.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static NavigationBarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The literal goes first, so a null tag compares as false instead of throwing
        // NullPointerException.
        if ("layout/navigation_bar_0".equals(view.getTag())) {
            return new NavigationBarBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
