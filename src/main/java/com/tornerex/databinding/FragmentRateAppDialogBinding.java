/*
 * Binds the rate-app dialog layout and exposes its title, message and positive, neutral and
 * negative buttons as fields. The constructor maps a linear-layout root and five id-listed views
 * into six slots, sets a dirty bit and requests a rebind. No variables or observed fields exist,
 * so setVariable and onFieldChange return false and each rebind pass only clears the flags.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.R;

public class FragmentRateAppDialogBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R is imported from another package, which supplies the title id. The four remaining ids
        // come from the app's R class.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(com.tornerex.jewelry.R.id.message, 2);
        sViewsWithIds.put(com.tornerex.jewelry.R.id.positive_btn, 3);
        sViewsWithIds.put(com.tornerex.jewelry.R.id.neutral_btn, 4);
        sViewsWithIds.put(com.tornerex.jewelry.R.id.negative_btn, 5);
    }

    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button negativeButton;
    @NonNull
    public final Button neutralButton;
    @NonNull
    public final Button positiveButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Starts with all bits set, and the constructor's invalidateAll replaces that with 0x1.
     */
    private long dirtyFlags = -1L;

    public FragmentRateAppDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Example: the negative_btn view was mapped to 5, so bindings[5] becomes negativeButton.
        // Slot 0 is the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Drops the root's mapping tag now that slot 0 is filled.
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.negativeButton = (Button) bindings[5];
        this.neutralButton = (Button) bindings[4];
        this.positiveButton = (Button) bindings[3];
        this.titleText = (TextView) bindings[1];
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
            // True from construction until the next executeBindings() pass resets the flags.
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
            // The snapshot and reset share one lock with hasPendingBindings() and invalidateAll.
            this.dirtyFlags = 0;
        }

    }

    @NonNull
    public static FragmentRateAppDialogBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Any other tag, including none, throws before a binding is built.
        if (!"layout/fragment_rate_app_dialog_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new FragmentRateAppDialogBinding(bindingComponent, root);
    }
}
