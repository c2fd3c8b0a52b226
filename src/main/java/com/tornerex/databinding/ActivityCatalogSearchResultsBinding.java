/*
 * Data binding for the activity_catalog_search_results layout: mapBindings collects its four views
 * into an array by slot, and the constructor casts them into fields. The layout has no variables,
 * so setVariable refuses every id and executeBindings only clears the dirty flags.
 */
package com.tornerex.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerex.jewelry.R;

public class ActivityCatalogSearchResultsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * View ids mapped to their slots in the bindings array; slots 0 and 1 are found from the
     * layout's tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.refine_options, 2);
        sViewsWithIds.put(R.id.fragment_lots_grid_container, 3);
    }
    // views
    @NonNull
    public final android.support.design.widget.AppBarLayout appBar;
    @NonNull
    public final android.widget.FrameLayout gridContainer;
    @NonNull
    public final android.support.design.widget.CoordinatorLayout coordinator;
    @NonNull
    public final android.support.v7.widget.RecyclerView refineOptions;

    // status bit map
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityCatalogSearchResultsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 4 is the slot count; each index matches either a slot set above or a tagged view.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appBar = (android.support.design.widget.AppBarLayout) bindings[1];
        // Views found by tag have the tag cleared once they are mapped; gridContainer and
        // refineOptions were found by id and are not touched.
        this.appBar.setTag(null);
        this.gridContainer = (android.widget.FrameLayout) bindings[3];
        this.coordinator = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        this.refineOptions = (android.support.v7.widget.RecyclerView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The dirty flags start as all ones and are set to 1 here; any nonzero value means a rebind is
     * pending until executeBindings sets them to 0.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock, so a concurrent invalidateAll is not
            // lost between the two steps.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityCatalogSearchResultsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view's tag must be exactly this string; any other tag, or none, throws.
        if (!"layout/activity_catalog_search_results_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCatalogSearchResultsBinding(bindingComponent, view);
    }
}
