/*
 * Binds a chart layout made of a title TextView and three pairs of a ProgressBar with a TextView,
 * under a LinearLayout root held privately as rootLayout. The constructor fills each final field
 * from the array that mapBindings builds with the seven-entry id table. It then clears the root's
 * marker tag and marks the binding dirty. One dirty flag under the instance lock ties
 * invalidateAll, hasPendingBindings and executeBindings together.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class ViewProductSizeChartBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    @NonNull
    public final TextView chartTitle;
    @NonNull
    public final TextView justRightTotal;
    @NonNull
    public final ProgressBar justRightProgress;
    private long mDirtyFlags = -1;
    /**
     * This is the slot-0 view, the root passed in, and it is private, so only the chart's child
     * views are public.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView tooLargeTotal;
    @NonNull
    public final ProgressBar tooLargeProgress;
    @NonNull
    public final TextView tooSmallTotal;
    @NonNull
    public final ProgressBar tooSmallProgress;

    static {
        // The title takes slot 1, and each band then takes a bar slot followed by a total slot: 2
        // and 3, 4 and 5, 6 and 7.
        viewIndexMap.put(R.id.chart_title, 1);
        viewIndexMap.put(R.id.progress_too_small, 2);
        viewIndexMap.put(R.id.total_too_small, 3);
        viewIndexMap.put(R.id.progress_just_right, 4);
        viewIndexMap.put(R.id.total_just_right, 5);
        viewIndexMap.put(R.id.progress_too_large, 6);
        viewIndexMap.put(R.id.total_too_large, 7);
    }

    public ViewProductSizeChartBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots hold the root plus seven ids. For example, total_too_large sits at index 7,
        // so the array length must be 8.
        Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewIndexMap);
        this.chartTitle = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Removes the marker tag that bind checked.
        this.rootLayout.setTag(null);
        // The assignments follow field groups rather than slot order, and each one reads the slot
        // that the table gives its id.
        this.justRightProgress = (ProgressBar) bindings[4];
        this.tooLargeProgress = (ProgressBar) bindings[6];
        this.tooSmallProgress = (ProgressBar) bindings[2];
        this.justRightTotal = (TextView) bindings[5];
        this.tooLargeTotal = (TextView) bindings[7];
        this.tooSmallTotal = (TextView) bindings[3];
        setRootTag(root);
        // The flag ends at 1 with a pass queued.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Called once the flag is 1 and the lock is released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Both -1 and 1 count as pending.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * There are no variables, so this returns false for any id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observed fields were registered, so no change is handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Reset under the same lock that the other flag methods use.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ViewProductSizeChartBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The comparison is made on the literal side, so a null tag simply fails.
        if ("layout/view_product_size_chart_0".equals(view.getTag())) {
            return new ViewProductSizeChartBinding(bindingComponent, view);
        }
        // The thrown message includes whatever tag was found.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
