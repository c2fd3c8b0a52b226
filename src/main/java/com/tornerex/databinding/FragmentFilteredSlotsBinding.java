/*
 * Gives typed access to the views of the fragment_filtered_slots layout: two lists, two banner
 * cards, and a reminder banner with its image, text and close button. The constructor maps a
 * relative-layout root and eight id-listed views into nine slots, root first. It then sets a dirty
 * bit and requests a rebind. With no variables declared, that rebind only clears the flags again.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class FragmentFilteredSlotsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The field remindersList receives slot 1, the view with this id. The numbers here are
        // positions in the array that mapBindings returns.
        sViewsWithIds.put(R.id.reminders_sliver_container, 1);
        sViewsWithIds.put(R.id.top_banner_card_view, 2);
        sViewsWithIds.put(R.id.bottom_banner_card_view, 3);
        sViewsWithIds.put(R.id.slots_list, 4);
        sViewsWithIds.put(R.id.reminder_banner_container, 5);
        sViewsWithIds.put(R.id.banner_img, 6);
        sViewsWithIds.put(R.id.banner_txt, 7);
        sViewsWithIds.put(R.id.close_btn, 8);
    }

    @NonNull
    public final ImageView bannerImage;
    @NonNull
    public final TextView bannerText;
    @NonNull
    public final CardView bottomBannerCard;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final LinearLayout reminderBannerContainer;
    @NonNull
    public final RecyclerView remindersList;
    @NonNull
    public final RecyclerView slotsList;
    @NonNull
    public final CardView topBannerCard;

    /**
     * All bits are set at declaration, and the constructor's invalidateAll narrows this to 0x1.
     */
    private long dirtyFlags = -1L;

    public FragmentFilteredSlotsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root at 0 plus the eight entries of sViewsWithIds. Example: the view
        // with id close_btn lands in bindings[8] and becomes closeButton.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.bannerImage = (ImageView) bindings[6];
        this.bannerText = (TextView) bindings[7];
        this.bottomBannerCard = (CardView) bindings[3];
        this.closeButton = (ImageButton) bindings[8];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Removes the root's binding tag after mapping. rootLayout is the only field whose tag is
        // cleared.
        this.rootLayout.setTag(null);
        this.reminderBannerContainer = (LinearLayout) bindings[5];
        this.remindersList = (RecyclerView) bindings[1];
        this.slotsList = (RecyclerView) bindings[4];
        this.topBannerCard = (CardView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * This replaces any pending flags with the single bit 0x1 instead of adding to them, then
     * calls requestRebind().
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This returns true while any bit is set, from construction until executeBindings() next clears the
            // flags.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist here, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Swapping and clearing under the lock means a concurrent invalidateAll is never
            // cleared unseen.
            this.dirtyFlags = 0;
        }

    }

    @NonNull
    public static FragmentFilteredSlotsBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // The cast into this binding is only valid for a root that carries this layout's tag. A
        // mismatched or missing tag throws before construction.
        if (!"layout/fragment_filtered_slots_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new FragmentFilteredSlotsBinding(bindingComponent, root);
    }
}
