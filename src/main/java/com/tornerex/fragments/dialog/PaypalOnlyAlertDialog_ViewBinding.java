/*
 * Binds PaypalOnlyAlertDialog's two TextViews by id from the given root view, after the parent
 * binding has handled the base class's views.
 */
package com.tornerex.fragments.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class PaypalOnlyAlertDialog_ViewBinding extends AlertDialogFragment_ViewBinding {
  private PaypalOnlyAlertDialog target;

  @UiThread
  public PaypalOnlyAlertDialog_ViewBinding(PaypalOnlyAlertDialog target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not a TextView. The quoted
    // string names the field in that error.
    target.mTxtTotal = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'mTxtTotal'", TextView.class);
    target.mTxtCalcTotal = Utils.findRequiredViewAsType(source, R.id.txt_calc_total, "field 'mTxtCalcTotal'", TextView.class);
  }
}
