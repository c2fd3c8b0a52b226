/*
 * Exposes the nine views of the fragment_dialog_dynamic layout, such as the progress bar, title,
 * image and message, as typed fields. The constructor maps the scroll-view root and eight
 * id-listed children into a nine-slot array, with the root at slot 0. It then marks the binding
 * dirty and requests a rebind. No variables or observed fields exist, so setVariable and
 * onFieldChange reject every call.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tornerex.jewelry.R;

/**
 * Holds the views of the fragment_dialog_dynamic layout. It has no variables, so executeBindings() only clears
 * the dirty flags.
 */
public class FragmentDialogDynamicBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progress, 1);
        sViewsWithIds.put(R.id.layout_main, 2);
        // The title id comes from another package's R class rather than the app's. Mapping only
        // needs the id value to match the one on the inflated view.
        sViewsWithIds.put(com.facebook.R.id.title, 3);
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.container, 5);
        sViewsWithIds.put(R.id.lot_image, 6);
        sViewsWithIds.put(R.id.message, 7);
        sViewsWithIds.put(R.id.layout_buttons, 8);
    }

    @NonNull
    public final LinearLayout container;
    @NonNull
    public final View divider;
    @NonNull
    public final LinearLayout buttonsLayout;
    @NonNull
    public final LinearLayout mainLayout;
    @NonNull
    public final ImageView lotImage;
    @NonNull
    private final ScrollView rootScroll;
    @NonNull
    public final TextView message;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final TextView title;

    /**
     * Starts with all 64 bits set until invalidateAll in the constructor replaces it with 0x1, so
     * hasPendingBindings() is true from the start.
     */
    private long dirtyFlags = -1L;

    public FragmentDialogDynamicBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[5];
        this.divider = (View) bindings[4];
        this.buttonsLayout = (LinearLayout) bindings[8];
        this.mainLayout = (LinearLayout) bindings[2];
        this.lotImage = (ImageView) bindings[6];
        this.rootScroll = (ScrollView) bindings[0];
        // Drops the root's layout tag once mapping has used it to fill slot 0.
        this.rootScroll.setTag(null);
        this.message = (TextView) bindings[7];
        this.progress = (ProgressBar) bindings[1];
        this.title = (TextView) bindings[3];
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
            // This reads the flags under the same lock that invalidateAll and executeBindings() use to write
            // them.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any id, telling the caller this layout has no variable to set.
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
    public static FragmentDialogDynamicBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Requires the exact root tag written for this layout. Any other tag, or none, throws.
        if (!"layout/fragment_dialog_dynamic_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new FragmentDialogDynamicBinding(bindingComponent, root);
    }
}
