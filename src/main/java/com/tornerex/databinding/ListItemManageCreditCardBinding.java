/*
 * Exposes the three child views of a list-row layout, plus its RelativeLayout root, as final
 * fields. The constructor fills them once from the array that the base class's mapBindings builds
 * with the static id table. A single dirty flag, read and written only under the instance lock,
 * links invalidateAll, hasPendingBindings and executeBindings. The flag is set to 1 when a rebind
 * is asked for and cleared when the pass runs. bind checks the root's tag before it constructs
 * anything.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class ListItemManageCreditCardBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    @NonNull
    public final ImageView cancelDeleteButton;
    @NonNull
    public final TextView descriptionText;
    /**
     * Holds -1 until the constructor's invalidateAll replaces it with 1, and is zero only after a
     * binding pass.
     */
    private long mDirtyFlags = -1;
    @NonNull
    public final RelativeLayout mboundView0;
    @NonNull
    public final ImageView cardTypeIcon;

    static {
        // The ids map to slots 1 to 3 and the root takes slot 0.
        viewIndexMap.put(R.id.credit_card_type, 1);
        viewIndexMap.put(R.id.credit_card_description, 2);
        viewIndexMap.put(R.id.cancel_delete_card, 3);
    }

    public ListItemManageCreditCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots hold the root plus the three mapped ids, and each cast below must match the
        // view found at that slot.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIndexMap);
        this.cancelDeleteButton = (ImageView) bindings[3];
        this.descriptionText = (TextView) bindings[2];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the marker tag that bind matched before the binding claims the view.
        this.mboundView0.setTag(null);
        this.cardTypeIcon = (ImageView) bindings[1];
        setRootTag(root);
        // Leaves the flag at 1 with a pass requested.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Called after the flag is set, so the scheduled pass sees pending work.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Both -1 and 1 report true.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false for every id, and nothing is bound.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * With zero observed fields given to super, no change is handled here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ListItemManageCreditCardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag or a different tag fails the check and goes to the exception.
        if ("layout/list_item_manage_credit_card_0".equals(view.getTag())) {
            return new ListItemManageCreditCardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
