/*
 * Data binding for the activity_lot_list_pager layout, which has two slots: the root LinearLayout
 * at 0, found by tag, and the ViewPager at 1, found by its lot_list_pager id. No variables are
 * declared, so the class only tracks whether a rebind is pending.
 */
package com.tornerex.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerex.jewelry.R;

public class ActivityLotListPagerBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.lot_list_pager, 1);
    }
    // views
    @NonNull
    public final android.support.v4.view.ViewPager lotListPager;
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    // status bit map
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityLotListPagerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 2 is the slot count, matching indexes 0 and 1 below.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.lotListPager = (android.support.v4.view.ViewPager) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root was found by tag, so its tag is cleared once mapped; the pager was found by id
        // and is left alone.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the dirty flags to 1 and schedules a rebind; hasPendingBindings reports true until
     * executeBindings zeroes them.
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
        // Every variable id is rejected.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityLotListPagerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root's tag must equal this string, otherwise a RuntimeException shows the tag that
        // was found.
        if (!"layout/activity_lot_list_pager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLotListPagerBinding(bindingComponent, view);
    }
}
