/*
 * Finds each form view of MailingAddressFragment by id and stores it in the fragment's fields,
 * failing at once if a view is missing or of the wrong type. It also routes editor actions from
 * the zip field to onEditorActionZipCode. unbind nulls every field, removes the zip listener and
 * refuses a second call. It must be constructed after the layout is inflated, because every id is
 * looked up in source.
 */
package com.tornerex.payflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class MailingAddressFragment_ViewBinding implements Unbinder {
  private MailingAddressFragment target;

  private View zipView;

  @UiThread
  public MailingAddressFragment_ViewBinding(final MailingAddressFragment target, View source) {
    this.target = target;

    View view;
    target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.et_first_name_add_mailing_address_activity, "field 'mFirstNameEditText'", EditText.class);
    target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.et_last_name_add_mailing_address_activity, "field 'mLastNameEditText'", EditText.class);
    target.mAddress1EditText = Utils.findRequiredViewAsType(source, R.id.et_address1_add_mailing_address_activity, "field 'mAddress1EditText'", EditText.class);
    target.mAddress2EditText = Utils.findRequiredViewAsType(source, R.id.et_address2_add_mailing_address_activity, "field 'mAddress2EditText'", EditText.class);
    target.mCityEditText = Utils.findRequiredViewAsType(source, R.id.et_city_add_mailing_address_activity, "field 'mCityEditText'", EditText.class);
    target.mStateEditText = Utils.findRequiredViewAsType(source, R.id.et_state_add_mailing_address_activity, "field 'mStateEditText'", EditText.class);
    target.mCountrySpinner = Utils.findRequiredViewAsType(source, R.id.sp_country_add_mailing_address_activity, "field 'mCountrySpinner'", Spinner.class);
    target.mStateSpinner = Utils.findRequiredViewAsType(source, R.id.sp_state_add_mailing_address_activity, "field 'mStateSpinner'", Spinner.class);
    // The zip view is looked up once and then cast, because it serves both as a field and as the
    // listener's source. castView throws with the given description if the view is not an
    // EditText.
    view = Utils.findRequiredView(source, R.id.et_zip_add_mailing_address_activity, "field 'mZipEditText' and method 'onEditorActionZipCode'");
    target.mZipEditText = Utils.castView(view, R.id.et_zip_add_mailing_address_activity, "field 'mZipEditText'", EditText.class);
    zipView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onEditorActionZipCode(textView, actionId, event);
      }
    });
    // The save button is required even when it stays hidden, because visibility is decided later
    // by the fragment.
    target.mSaveShippingAddress = Utils.findRequiredViewAsType(source, R.id.save_shipping_address, "field 'mSaveShippingAddress'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailingAddressFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so a repeated call fails at the check above.
    this.target = null;

    target.mFirstNameEditText = null;
    target.mLastNameEditText = null;
    target.mAddress1EditText = null;
    target.mAddress2EditText = null;
    target.mCityEditText = null;
    target.mStateEditText = null;
    target.mCountrySpinner = null;
    target.mStateSpinner = null;
    target.mZipEditText = null;
    target.mSaveShippingAddress = null;

    ((TextView) zipView).setOnEditorActionListener(null);
    zipView = null;
  }
}
