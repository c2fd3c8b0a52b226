/*
 * Holds direct references to the reminder slot layout's root and its three child views, all found
 * once in the constructor, and tracks whether a binding pass is pending with a dirty-flag bitmask
 * read and written under the instance lock. The binding declares no variables, so setVariable
 * always returns false and executeBindings only clears the flags; bind checks the root's layout
 * tag before wrapping it.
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
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class ViewReminderSlotBinding extends ViewDataBinding {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// Maps each child view id to its slot in the array returned by mapBindings; slot 0 is the
		// root, which is why these indices start at 1.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.lot_image, 1);
		sViewsWithIds.put(R.id.upcoming_text, 2);
		sViewsWithIds.put(R.id.heart, 3);
	}
	@NonNull
	public final ImageView heart;
	@NonNull
	public final ImageView lotImage;
	@NonNull
	private final LinearLayout root;
	@NonNull
	public final TextView upcomingText;
	private long mDirtyFlags = -1L;

	public ViewReminderSlotBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// The size 4 covers the root plus the three mapped children.
		final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		this.heart = (android.widget.ImageView) bindings[3];
		this.lotImage = (android.widget.ImageView) bindings[1];
		this.root = (android.widget.LinearLayout) bindings[0];
		// Clears the layout tag that bind checked, once the views have been mapped.
		this.root.setTag(null);
		this.upcomingText = (android.widget.TextView) bindings[2];
		setRootTag(root);
		// Sets the single dirty bit, so hasPendingBindings reports true until executeBindings next
		// runs.
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
				mDirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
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
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@NonNull
	public static ViewReminderSlotBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Throws RuntimeException for any view whose tag is not this layout's tag, including a
		// view with no tag.
		if (!"layout/view_reminder_slot_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new ViewReminderSlotBinding(bindingComponent, view);
	}
}
