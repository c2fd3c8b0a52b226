/*
 * Wraps the inflated activity_registration view tree so callers get its frame and skip button as
 * typed fields. The constructor has the data binding library map the tree into a three-slot array,
 * with the root at slot 0 and the two id-listed views at slots 1 and 2. It then marks itself dirty
 * and requests a rebind. Since the layout declares no variables, later passes only reset the dirty
 * flags.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tornerex.jewelry.R;

/**
 * Holds the views of the activity_registration layout. There are no variables, so executeBindings() never writes
 * anything to these views.
 */
public class ActivityRegistrationBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. The root takes slot 0 from its
        // layout tag, so this map starts at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_frame, 1);
        sViewsWithIds.put(R.id.skip_btn, 2);
    }

    @NonNull
    public final FrameLayout mainFrame;
    @NonNull
    public final ImageButton skipButton;
    @NonNull
    private final FrameLayout rootLayout;

    /**
     * Starts with every bit set. The constructor's invalidateAll call then overwrites it with 0x1.
     */
    private long dirtyFlags = -1L;

    public ActivityRegistrationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mainFrame = (FrameLayout) bindings[1];
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the root's binding tag, which only served to locate it during mapping.
        this.rootLayout.setTag(null);
        this.skipButton = (ImageButton) bindings[2];
        // Stores this binding on the root view so the library can find it from that view later.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

    }

    @NonNull
    public static ActivityRegistrationBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag is exactly this string. A missing tag also fails the
        // equals check and ends in the exception, whose message then reads null.
        if (!"layout/activity_registration_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new ActivityRegistrationBinding(bindingComponent, root);
    }
}
