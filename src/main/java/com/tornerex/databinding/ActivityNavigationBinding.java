/*
 * Data binding for the activity_navigation layout, which includes the navigation_bar layout as a
 * nested binding in slot 4 of six. Invalidation, the pending check and execution all pass through
 * to that nested binding, so a change pending there also counts as pending here. Only the pager,
 * slot 5, is found by id; slots 0 to 3 come from tags.
 */
package com.tornerex.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerex.jewelry.R;

public class ActivityNavigationBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        // Layout slot 2 (headerLayout) includes navigation_bar, whose binding goes into slot 4.
        sIncludes.setIncludes(2, new String[] {"navigation_bar"}, new int[] {4}, new int[] {com.tornerex.jewelry.R.layout.navigation_bar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pager, 5);
    }
    // views
    @NonNull
    public final android.support.v4.widget.DrawerLayout drawerLayout;
    @NonNull
    private final android.widget.FrameLayout contentFrame;
    @NonNull
    private final android.widget.LinearLayout headerLayout;
    @NonNull
    private final android.support.design.widget.AppBarLayout appBarLayout;
    @Nullable
    public final com.tornerex.databinding.NavigationBarBinding navigationBar;
    @NonNull
    public final com.tornerex.widgets.SwipeControlledViewPager pager;

    // status bit map
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityNavigationBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Six slots: four tagged layouts, the included binding and the pager.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[1];
        this.drawerLayout.setTag(null);
        this.contentFrame = (android.widget.FrameLayout) bindings[0];
        this.contentFrame.setTag(null);
        this.headerLayout = (android.widget.LinearLayout) bindings[2];
        this.headerLayout.setTag(null);
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[3];
        this.appBarLayout.setTag(null);
        // Slot 4 holds a NavigationBarBinding that mapBindings made from the include, not a view.
        this.navigationBar = (com.tornerex.databinding.NavigationBarBinding) bindings[4];
        this.pager = (com.tornerex.widgets.SwipeControlledViewPager) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Uses bit 0x2 rather than 0x1; hasPendingBindings only checks zero versus
                // nonzero.
                mDirtyFlags = 0x2L;
        }
        // The nested binding is invalidated too, so both rebind on the next pass.
        navigationBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even with no local change pending, the included bar may still need a rebind.
        if (navigationBar.hasPendingBindings()) {
            return true;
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included bar's pending bindings as part of this pass.
        executeBindingsOn(navigationBar);
    }
    @NonNull
    public static ActivityNavigationBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any other root tag throws before mapping.
        if (!"layout/activity_navigation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNavigationBinding(bindingComponent, view);
    }
}
