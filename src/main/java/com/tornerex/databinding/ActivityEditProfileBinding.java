/*
 * Data binding for the activity_edit_profile layout: mapBindings fills 22 slots, 20 of them by
 * view id as listed below and slots 0 and 1 from the layout's tags, and the constructor casts each
 * slot into a field. The layout declares no variables, so setVariable rejects every id and
 * executeBindings only resets the dirty flags. bind checks the root tag first.
 */
package com.tornerex.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerex.jewelry.R;

public class ActivityEditProfileBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Id-to-slot table; several fields are named differently from their ids, e.g. slot 17
        // reset_password becomes resetPasswordButton and slot 11 country_edit_profile becomes
        // countrySpinner.
        sViewsWithIds.put(R.id.profile_scrollview, 2);
        sViewsWithIds.put(R.id.profile_container, 3);
        sViewsWithIds.put(R.id.current_name, 4);
        sViewsWithIds.put(R.id.edit_name, 5);
        sViewsWithIds.put(R.id.current_email, 6);
        sViewsWithIds.put(R.id.edit_email_entry_1, 7);
        sViewsWithIds.put(R.id.edit_email_entry_2, 8);
        sViewsWithIds.put(R.id.emails_do_not_match_alert, 9);
        sViewsWithIds.put(R.id.current_country, 10);
        sViewsWithIds.put(R.id.country_edit_profile, 11);
        sViewsWithIds.put(R.id.timezone_layout, 12);
        sViewsWithIds.put(R.id.timezone_label_edit_profile, 13);
        sViewsWithIds.put(R.id.current_timezone, 14);
        sViewsWithIds.put(R.id.timezone_edit_profile, 15);
        sViewsWithIds.put(R.id.other_edit_options, 16);
        sViewsWithIds.put(R.id.reset_password, 17);
        sViewsWithIds.put(R.id.manage_addresses_btn, 18);
        sViewsWithIds.put(R.id.manage_cards_btn, 19);
        sViewsWithIds.put(R.id.edit_account_button, 20);
        sViewsWithIds.put(R.id.save_account_button, 21);
    }
    // views
    @NonNull
    public final android.widget.Spinner countrySpinner;
    @NonNull
    public final android.widget.TextView currentCountry;
    @NonNull
    public final android.widget.TextView currentEmail;
    @NonNull
    public final android.widget.TextView currentName;
    @NonNull
    public final android.widget.TextView currentTimezone;
    @NonNull
    public final android.support.design.widget.FloatingActionButton editAccountButton;
    @NonNull
    public final android.widget.EditText editEmailEntry1;
    @NonNull
    public final android.widget.EditText editEmailEntry2;
    @NonNull
    public final android.widget.EditText editName;
    @NonNull
    public final android.widget.ImageView emailsDoNotMatchAlert;
    @NonNull
    public final android.widget.Button manageAddressesButton;
    @NonNull
    public final android.widget.Button manageCardsButton;
    /**
     * Slot 0, the root; it is private and used here only to clear its tag.
     */
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Slot 1, also private and tag-cleared in the constructor.
     */
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    public final android.widget.LinearLayout otherEditOptions;
    @NonNull
    public final android.widget.LinearLayout profileContainer;
    @NonNull
    public final android.widget.ScrollView profileScrollView;
    @NonNull
    public final android.widget.Button resetPasswordButton;
    @NonNull
    public final android.support.design.widget.FloatingActionButton saveAccountButton;
    /**
     * Slot 15, from timezone_edit_profile; timezoneLabel is slot 13, from
     * timezone_label_edit_profile.
     */
    @NonNull
    public final android.widget.Spinner timezoneSpinner;
    @NonNull
    public final android.widget.TextView timezoneLabel;
    @NonNull
    public final android.widget.LinearLayout timezoneLayout;

    // status bit map
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityEditProfileBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 22 covers slots 0 to 21; slot 21, save_account_button, is the highest index set above.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.countrySpinner = (android.widget.Spinner) bindings[11];
        this.currentCountry = (android.widget.TextView) bindings[10];
        this.currentEmail = (android.widget.TextView) bindings[6];
        this.currentName = (android.widget.TextView) bindings[4];
        this.currentTimezone = (android.widget.TextView) bindings[14];
        this.editAccountButton = (android.support.design.widget.FloatingActionButton) bindings[20];
        this.editEmailEntry1 = (android.widget.EditText) bindings[7];
        this.editEmailEntry2 = (android.widget.EditText) bindings[8];
        this.editName = (android.widget.EditText) bindings[5];
        this.emailsDoNotMatchAlert = (android.widget.ImageView) bindings[9];
        this.manageAddressesButton = (android.widget.Button) bindings[18];
        this.manageCardsButton = (android.widget.Button) bindings[19];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root and content layouts were located by tag, so their tags are cleared after
        // mapping; the views mapped by id are left alone.
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.otherEditOptions = (android.widget.LinearLayout) bindings[16];
        this.profileContainer = (android.widget.LinearLayout) bindings[3];
        this.profileScrollView = (android.widget.ScrollView) bindings[2];
        this.resetPasswordButton = (android.widget.Button) bindings[17];
        this.saveAccountButton = (android.support.design.widget.FloatingActionButton) bindings[21];
        this.timezoneSpinner = (android.widget.Spinner) bindings[15];
        this.timezoneLabel = (android.widget.TextView) bindings[13];
        this.timezoneLayout = (android.widget.LinearLayout) bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any nonzero flag value marks a rebind as pending; the field starts as all ones, and this
     * sets it to 1 before scheduling the rebind.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction or invalidateAll until executeBindings zeroes the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared for this layout, so every id gets false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is bound, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared together under the lock, so an invalidateAll on
            // another thread can't slip between them; nothing else is bound afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityEditProfileBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root with any other tag, or none, throws before any field is mapped.
        if (!"layout/activity_edit_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityEditProfileBinding(bindingComponent, view);
    }
}
