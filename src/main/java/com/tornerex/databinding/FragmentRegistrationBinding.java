/*
 * Binds the registration layout to a RegistrationFragment, exposing the form fields, buttons and
 * ad image list as typed views and routing five button clicks to fragment methods. setFragment, or
 * setVariable with id 1, stores the fragment, sets dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets 0x2 instead. executeBindings() snapshots and clears the flags. When either
 * bit is set, it points five reusable listener objects at the current fragment and attaches them
 * to the buttons. A null fragment yields null listeners, which detaches any handlers set earlier.
 */
package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tornerex.fragments.RegistrationFragment;
import com.tornerex.jewelry.R;

public class FragmentRegistrationBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 5 have no entry here. They are the five views whose tags the constructor
        // clears and whose listeners executeBindings() sets.
        sViewsWithIds.put(R.id.slogan, 6);
        sViewsWithIds.put(R.id.sign_up_form, 7);
        sViewsWithIds.put(R.id.name_layout, 8);
        sViewsWithIds.put(R.id.name, 9);
        sViewsWithIds.put(R.id.email_layout, 10);
        sViewsWithIds.put(R.id.email, 11);
        sViewsWithIds.put(R.id.password_layout, 12);
        sViewsWithIds.put(R.id.password, 13);
        sViewsWithIds.put(R.id.sing_in_up_switch, 14);
        sViewsWithIds.put(R.id.ad_images_list, 15);
    }

    @NonNull
    public final Button submitButton;
    @NonNull
    public final RecyclerView adImagesList;
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final TextInputLayout emailLayout;
    @NonNull
    public final Button facebookLoginButton;
    @NonNull
    public final Button googleLoginButton;
    @NonNull
    public final TextView switchLabel;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText nameInput;
    @NonNull
    public final TextInputLayout nameLayout;
    @NonNull
    public final EditText passwordInput;
    @NonNull
    public final TextInputLayout passwordLayout;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final ViewSwitcher signInUpSwitcher;
    @NonNull
    public final TextView signInUpSwitch;
    @NonNull
    public final TextView slogan;

    /**
     * Bit 0x1 marks a changed fragment and bit 0x2 a full rebind. executeBindings() acts when either bit is set.
     */
    private long dirtyFlags = -1L;
    /**
     * Read by executeBindings() on each pass and written only through setFragment.
     */
    @Nullable
    private RegistrationFragment fragment;
    /**
     * Each listener field is created on the first pass that sees a non-null fragment. It is then
     * reused and retargeted by setValue on later passes.
     */
    private OnClickListenerImpl facebookLoginListener;
    private OnClickListenerImpl1 nextListener;
    private OnClickListenerImpl2 googleLoginListener;
    private OnClickListenerImpl3 submitListener;
    private OnClickListenerImpl4 forgotPasswordListener;

    public FragmentRegistrationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Sixteen slots: the root at 0, five buttons and labels at 1 to 5 located by their binding
        // tags, and ten id-mapped views at 6 to 15.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.submitButton = (Button) bindings[3];
        // Clears the binding tag that let mapping place this button in slot 3. The same is done
        // for each view in slots 0 to 5.
        this.submitButton.setTag(null);
        this.adImagesList = (RecyclerView) bindings[15];
        this.emailInput = (EditText) bindings[11];
        this.emailLayout = (TextInputLayout) bindings[10];
        this.facebookLoginButton = (Button) bindings[1];
        this.facebookLoginButton.setTag(null);
        this.googleLoginButton = (Button) bindings[2];
        this.googleLoginButton.setTag(null);
        this.switchLabel = (TextView) bindings[5];
        this.switchLabel.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameInput = (EditText) bindings[9];
        this.nameLayout = (TextInputLayout) bindings[8];
        this.passwordInput = (EditText) bindings[13];
        this.passwordLayout = (TextInputLayout) bindings[12];
        this.nextButton = (Button) bindings[4];
        this.nextButton.setTag(null);
        this.signInUpSwitcher = (ViewSwitcher) bindings[7];
        this.signInUpSwitch = (TextView) bindings[14];
        this.slogan = (TextView) bindings[6];
        setRootTag(root);
        // Sets bit 0x2 so the first pass attaches listeners, or null ones if no fragment has been
        // set yet.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This sets 0x2 and drops a pending 0x1. executeBindings() handles both bits the same way, so no
            // update is lost.
            this.dirtyFlags = 0x2L;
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

    public void setFragment(@Nullable RegistrationFragment Fragment) {
        // The field is written before the flag so the rebind this call requests sees the new
        // fragment.
        this.fragment = Fragment;
        synchronized (this) {
            // OR-ing keeps a pending 0x2. Example: right after construction the flags are 0x2, and
            // this makes them 0x3.
            dirtyFlags |= 0x1L;
        }
        // Notifies property id 1, the same id that setVariable maps to the fragment.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 1:
                // A value of another type throws ClassCastException here. Null is accepted and
                // clears the handlers on the next pass.
                setFragment((RegistrationFragment) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The fragment is a plain variable, not an observable field, so no field change triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying then zeroing under the lock means a setFragment that lands during this pass
            // sets a fresh bit and gets its own rebind.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local so all five listeners target the same fragment even if
        // setFragment runs meanwhile.
        RegistrationFragment fragment = this.fragment;
        OnClickListenerImpl facebookLoginHandler = null;
        OnClickListenerImpl1 nextHandler = null;
        OnClickListenerImpl2 googleLoginHandler = null;
        OnClickListenerImpl3 submitHandler = null;
        OnClickListenerImpl4 forgotPasswordHandler = null;

        // Mask 0x3 covers both bits, so a value of 1, 2 or 3 rebuilds the handlers.
        if ((dirtyFlags & 0x3L) != 0) {
                if (fragment != null) {
                    // read fragment::onFacebookLoginClick
                    if (this.facebookLoginListener == null) {
                        this.facebookLoginListener = new OnClickListenerImpl();
                    }
                    // setValue returns the listener itself here because fragment is non-null.
                    facebookLoginHandler = facebookLoginListener.setValue(fragment);
                    // read fragment::onNextClicked
                    if (this.nextListener == null) {
                        this.nextListener = new OnClickListenerImpl1();
                    }
                    nextHandler = nextListener.setValue(fragment);
                    // read fragment::onGoogleLoginClick
                    if (this.googleLoginListener == null) {
                        this.googleLoginListener = new OnClickListenerImpl2();
                    }
                    googleLoginHandler = googleLoginListener.setValue(fragment);
                    // read fragment::onSubmitClicked
                    if (this.submitListener == null) {
                        this.submitListener = new OnClickListenerImpl3();
                    }
                    submitHandler = submitListener.setValue(fragment);
                    // read fragment::onForgotPasswordClick
                    if (this.forgotPasswordListener == null) {
                        this.forgotPasswordListener = new OnClickListenerImpl4();
                    }
                    forgotPasswordHandler = forgotPasswordListener.setValue(fragment);
                }
        }
        // The same mask gates writing the handlers, so the views are touched only on passes that
        // rebuilt them. Each handler may be null if fragment was null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.submitButton.setOnClickListener(submitHandler);
            this.facebookLoginButton.setOnClickListener(facebookLoginHandler);
            this.googleLoginButton.setOnClickListener(googleLoginHandler);
            this.switchLabel.setOnClickListener(forgotPasswordHandler);
            this.nextButton.setOnClickListener(nextHandler);
        }
    }

    @NonNull
    public static FragmentRegistrationBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Binding is refused unless the root carries this layout's tag, and a null tag also
        // throws.
        if (!"layout/fragment_registration_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new FragmentRegistrationBinding(bindingComponent, root);
    }
    /**
     * Forwards a click to onFacebookLoginClick on the fragment last given to setValue, passing the
     * clicked view.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private RegistrationFragment fragment;
        public OnClickListenerImpl setValue(RegistrationFragment value) {
            this.fragment = value;
            // Returning null for a null fragment lets executeBindings() attach no listener rather
            // than one with no target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.fragment.onFacebookLoginClick(arg0); 
        }
    }
    /**
     * Forwards a click to onNextClicked. executeBindings() attaches it to nextButton.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private RegistrationFragment fragment;
        public OnClickListenerImpl1 setValue(RegistrationFragment value) {
            this.fragment = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.fragment.onNextClicked(arg0); 
        }
    }
    /**
     * Forwards a click to onGoogleLoginClick and is attached to googleLoginButton.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private RegistrationFragment fragment;
        public OnClickListenerImpl2 setValue(RegistrationFragment value) {
            this.fragment = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.fragment.onGoogleLoginClick(arg0); 
        }
    }
    /**
     * Forwards a click to onSubmitClicked and is attached to submitButton.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private RegistrationFragment fragment;
        public OnClickListenerImpl3 setValue(RegistrationFragment value) {
            this.fragment = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.fragment.onSubmitClicked(arg0); 
        }
    }
    /**
     * Forwards clicks to onForgotPasswordClick. executeBindings() attaches it to switchLabel.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private RegistrationFragment fragment;
        public OnClickListenerImpl4 setValue(RegistrationFragment value) {
            this.fragment = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.fragment.onForgotPasswordClick(arg0); 
        }
    }
}
