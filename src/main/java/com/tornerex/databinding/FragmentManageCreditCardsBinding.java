/*
 * Wraps the manage-credit-cards layout, handing callers its card list and add button as typed
 * fields. The constructor maps a relative-layout root and two id-listed views into a three-slot
 * array, with the root at 0. It then sets one dirty bit and requests a rebind. Rebind passes only
 * reset the flags, since no variables are declared.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.tornerex.jewelry.R;

/**
 * Holds the list and add button of the manage credit cards layout. It has no variables, so executeBindings()
 * writes nothing to the views.
 */
public class FragmentManageCreditCardsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are positions in the mapped array. Slot 0 is reserved for the root, found
        // by its layout tag.
        sViewsWithIds.put(R.id.manage_credit_cards_recycler_view, 1);
        sViewsWithIds.put(R.id.add_credit_card_button, 2);
    }

    @NonNull
    public final FloatingActionButton addCreditCardButton;
    @NonNull
    public final RecyclerView creditCardsRecyclerView;
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Every bit is set at first. The constructor's invalidateAll leaves just 0x1 until
     * executeBindings() clears it.
     */
    private long dirtyFlags = -1L;

    public FragmentManageCreditCardsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.addCreditCardButton = (FloatingActionButton) bindings[2];
        this.creditCardsRecyclerView = (RecyclerView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's binding tag is cleared once mapping has found it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The bit is set under the lock, but requestRebind() is called after leaving it.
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
        // Refuses every variable id, as this layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never request a rebind.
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
    public static FragmentManageCreditCardsBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout may be bound. Otherwise the exception names the tag
        // that was found.
        if (!"layout/fragment_manage_credit_cards_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new FragmentManageCreditCardsBinding(bindingComponent, root);
    }
}
