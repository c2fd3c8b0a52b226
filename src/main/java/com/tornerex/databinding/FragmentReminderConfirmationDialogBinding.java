/*
 * Gives typed access to a dialog layout's root and five child views. The constructor walks the
 * inflated tree once, uses a static id-to-slot table to place each view in an array slot, and
 * copies each slot into a final field. invalidateAll, hasPendingBindings and executeBindings share
 * one dirty flag under the object's lock. The constructor leaves the flag set with a rebind
 * requested, and each binding pass clears it. No variables or observed fields are bound. The
 * static bind accepts only a root whose tag still holds this layout's marker string.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class FragmentReminderConfirmationDialogBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();

    @NonNull
    public final LinearLayout mboundView0;
    /**
     * Starts at -1 so hasPendingBindings reports true before the first executeBindings. invalidateAll
     * sets it to 1 and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1;
    @NonNull
    public final LinearLayout buttonsLayout;
    @NonNull
    public final ImageView lotImage;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button okayButton;
    @NonNull
    public final TextView titleText;

    static {
        // Slot numbers run from 1 to 5 because slot 0 is kept for the root, so the array below
        // needs six entries.
        viewIndexMap.put(R.id.dialog_reminder_title, 1);
        viewIndexMap.put(R.id.dialog_reminder_lot_image, 2);
        viewIndexMap.put(R.id.dialog_reminder_message, 3);
        viewIndexMap.put(R.id.dialog_reminder_layout_buttons, 4);
        viewIndexMap.put(R.id.dialog_reminder_okay_button, 5);
    }

    public FragmentReminderConfirmationDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 6 must be greater than the highest slot in viewIndexMap. Each cast below
        // assumes that the view with that id has that widget type; a mismatch throws
        // ClassCastException here.
        Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewIndexMap);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's plain tag, which held the marker string that bind compared against,
        // before setRootTag ties the view to this binding.
        this.mboundView0.setTag(null);
        this.buttonsLayout = (LinearLayout) bindings[4];
        this.lotImage = (ImageView) bindings[2];
        this.messageText = (TextView) bindings[3];
        this.okayButton = (Button) bindings[5];
        this.titleText = (TextView) bindings[1];
        setRootTag(root);
        // Construction ends with a rebind request queued.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The flag is written before the request, so the pass that the request schedules finds
        // work to do.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts, which covers both the starting -1 and the 1 written by
            // invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts no variables: every id, known or not, gets false and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * The super call registered zero observed fields, so this returns false for any call.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and cleared in one locked step, and no view is written in this
            // pass.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentReminderConfirmationDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The literal comes first, so a null tag makes equals return false and control falls
        // through to the exception, whose message then ends in null.
        if ("layout/fragment_reminder_confirmation_dialog_0".equals(view.getTag())) {
            return new FragmentReminderConfirmationDialogBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
