/*
 * Holds a LinearLayout root and three children, two ImageViews and a TextView, in public final
 * fields. The constructor fills these fields from mapBindings using the static id table. The
 * root's marker tag is cleared, the root is tied to the binding, and the dirty flag is set so that
 * one binding pass is owed. That pass, run through executeBindings, only clears the flag, since no
 * variables or observed fields exist.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class ReminderSliverViewBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();

    @NonNull
    public final LinearLayout mboundView0;
    /**
     * Starts at -1, becomes 1 after construction and returns to 0 after each pass.
     */
    private long mDirtyFlags = -1;
    @NonNull
    public final ImageView heartIcon;
    @NonNull
    public final ImageView lotImage;
    @NonNull
    public final TextView reminderText;

    static {
        // Fills slots 1 to 3, with the lot image first and the heart icon last.
        viewIndexMap.put(R.id.reminder_sliver_lot_image, 1);
        viewIndexMap.put(R.id.reminder_sliver_text, 2);
        viewIndexMap.put(R.id.reminder_sliver_heart, 3);
    }

    public ReminderSliverViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots hold one view per mapped id plus the root at slot 0.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIndexMap);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the marker string that bind matched.
        this.mboundView0.setTag(null);
        this.heartIcon = (ImageView) bindings[3];
        this.lotImage = (ImageView) bindings[1];
        this.reminderText = (TextView) bindings[2];
        setRootTag(root);
        // Leaves the flag at 1 with a rebind requested.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Written under the same lock that executeBindings uses to clear it.
            this.mDirtyFlags = 1;
        }
        // Scheduling runs outside the lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Locked so that a flag written by invalidateAll on another thread is seen here.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variable is bound, so every id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observed fields were registered with super, so any call returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and reset in one locked step, so a concurrent invalidateAll is not
            // lost.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ReminderSliverViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag makes equals return false rather than throw.
        if ("layout/reminder_sliver_view_0".equals(view.getTag())) {
            return new ReminderSliverViewBinding(bindingComponent, view);
        }
        // Throws an unchecked exception whose message carries the tag that was found.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
