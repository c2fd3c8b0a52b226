/*
 * ButterKnife uses this class for BrandSelectionActivity: it assigns the search field from the
 * given view and clears it on unbind.
 */
package com.tornerex.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class BrandSelectionActivity_ViewBinding implements Unbinder {
    private BrandSelectionActivity target;

    @UiThread
    public BrandSelectionActivity_ViewBinding(BrandSelectionActivity target, View source) {
        this.target = target;

        // Throws if brand_search_field is missing or is not an AutoCompleteTextView.
        target.mBrandSearchField = Utils.findRequiredViewAsType(source, R.id.brand_search_field, "field 'mBrandSearchField'", AutoCompleteTextView.class);
    }

    @Override
    public void unbind() {
        BrandSelectionActivity target = this.target;
        // A second unbind throws because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBrandSearchField = null;
    }
}
