/*
 * Connects one address row's views to the fields of an AddressViewHolder and routes taps on the
 * row to onAddressClicked. unbind reverses this and can run only once.
 */
package com.tornerex.payflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class MailingAddressAdapter$AddressViewHolder_ViewBinding implements Unbinder {
  private MailingAddressAdapter.AddressViewHolder target;

  private View addressRowView;

  @UiThread
  public MailingAddressAdapter$AddressViewHolder_ViewBinding(final MailingAddressAdapter.AddressViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the layout lacks the id, so a missing
    // view fails at binding time rather than later.
    target.mMainLayout = Utils.findRequiredView(source, R.id.layout_mailing_info, "field 'mMainLayout'");
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mTxtName'", TextView.class);
    target.mTxtAddress = Utils.findRequiredViewAsType(source, R.id.txt_mailing_address, "field 'mTxtAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.address_row, "method 'onAddressClicked'");
    addressRowView = view;
    // ButterKnife's debouncing listener collapses rapid repeated taps into a single
    // onAddressClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddressClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MailingAddressAdapter.AddressViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainLayout = null;
    target.mTxtName = null;
    target.mTxtAddress = null;

    // Removing the listener drops the row view's reference to the holder held by the anonymous
    // listener.
    addressRowView.setOnClickListener(null);
    addressRowView = null;
  }
}
