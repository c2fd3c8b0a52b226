/*
 * Gives typed access to twelve views under a FrameLayout root: two EditTexts with their
 * TextInputLayout wrappers, two ImageButtons, three Buttons, a TextView, a LinearLayout and a
 * FrameLayout. The constructor resolves them once through mapBindings and the static id table, and
 * every field is final after that. A single dirty flag, guarded by the instance lock, is set by
 * invalidateAll, reported by hasPendingBindings and cleared by executeBindings. No variable or
 * observed field is bound, so the flag only records whether a pass is owed.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;

public class PopupSignupBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final TextInputLayout emailInputLayout;
    @NonNull
    public final ImageButton facebookLoginButton;
    @NonNull
    public final LinearLayout formLayout;
    @NonNull
    public final ImageButton googleButton;
    private long mDirtyFlags = -1;
    /**
     * The root is private, and only the twelve views below it are public.
     */
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextView orText;
    @NonNull
    public final FrameLayout progressLayout;
    @NonNull
    public final EditText passwordInput;
    @NonNull
    public final TextInputLayout passwordInputLayout;
    @NonNull
    public final Button signUpButton;
    @NonNull
    public final Button termsButton;
    @NonNull
    public final Button toggleButton;

    static {
        // Twelve ids fill slots 1 to 12 with no gaps, and slot 0 is the root.
        viewIndexMap.put(R.id.form, 1);
        viewIndexMap.put(R.id.email_input_layout, 2);
        viewIndexMap.put(R.id.email_input, 3);
        viewIndexMap.put(R.id.pwd_input_layout, 4);
        viewIndexMap.put(R.id.pwd_input, 5);
        viewIndexMap.put(R.id.or_msg, 6);
        viewIndexMap.put(R.id.google_btn, 7);
        viewIndexMap.put(R.id.fb_login_btn, 8);
        viewIndexMap.put(R.id.sign_up_btn, 9);
        viewIndexMap.put(R.id.terms_btn, 10);
        viewIndexMap.put(R.id.toggle_btn, 11);
        viewIndexMap.put(R.id.progress, 12);
    }

    public PopupSignupBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Thirteen slots hold the root plus the twelve mapped ids. Raising any index in the table
        // means this count must be raised too.
        Object[] bindings = mapBindings(bindingComponent, root, 13, includedLayouts, viewIndexMap);
        // Each cast must match the widget type in the layout, and a mismatch throws
        // ClassCastException before any field can be used.
        this.emailInput = (EditText) bindings[3];
        this.emailInputLayout = (TextInputLayout) bindings[2];
        this.facebookLoginButton = (ImageButton) bindings[8];
        this.formLayout = (LinearLayout) bindings[1];
        this.googleButton = (ImageButton) bindings[7];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Removes from the root the marker tag that bind matched.
        this.mboundView0.setTag(null);
        this.orText = (TextView) bindings[6];
        // Slot 12 is the highest index, which is what sets the array size to 13.
        this.progressLayout = (FrameLayout) bindings[12];
        this.passwordInput = (EditText) bindings[5];
        this.passwordInputLayout = (TextInputLayout) bindings[4];
        this.signUpButton = (Button) bindings[9];
        this.termsButton = (Button) bindings[10];
        this.toggleButton = (Button) bindings[11];
        setRootTag(root);
        // The constructor ends with the flag at 1 and a pass requested.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The request is made after the flag is set and the lock is released, so the scheduled
        // pass sees pending work.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero covers both the starting -1 and the 1 written by invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Every variable id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Super was given zero observed fields, so nothing here reacts to a change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and cleared in the same locked block. An invalidateAll on another
            // thread therefore lands either before the block, where it is consumed, or after it,
            // where it stays pending.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static PopupSignupBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag or a foreign tag fails this test.
        if ("layout/popup_signup_0".equals(view.getTag())) {
            return new PopupSignupBinding(bindingComponent, view);
        }
        // The tag is appended to the message, which shows null when no tag was set.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
