/*
 * Binds the invite-a-friend dialog layout, exposing its title, message and three buttons as typed
 * fields. The constructor maps a linear-layout root plus five id-listed views into six slots, then
 * flags itself dirty and asks for a rebind. With no variables, each rebind pass only resets the
 * dirty flags.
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

public class FragmentInviteAFriendDialogBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R is imported from another package, so the title id comes from that package. The other
        // four ids are qualified with the app's R.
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

    private long dirtyFlags = -1L;

    public FragmentInviteAFriendDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 and the ids mapped to 1 through 5, so bindings[3] is the
        // positive button.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that marked the root during mapping.
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.negativeButton = (Button) bindings[5];
        this.neutralButton = (Button) bindings[4];
        this.positiveButton = (Button) bindings[3];
        this.titleText = (TextView) bindings[1];
        // Ties this binding to the root view so the library can return it for that view later.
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
            // True right after construction, since invalidateAll left 0x1 set.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so any id is rejected.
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
            // The snapshot is taken and the field reset under one lock, so hasPendingBindings() turns false once
            // this pass has run.
            this.dirtyFlags = 0;
        }

    }

    @NonNull
    public static FragmentInviteAFriendDialogBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_invite_a_friend_dialog_0".equals(root.getTag())) {
            // A null or foreign tag fails this check and throws, with the tag in the message.
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new FragmentInviteAFriendDialogBinding(bindingComponent, root);
    }
}
