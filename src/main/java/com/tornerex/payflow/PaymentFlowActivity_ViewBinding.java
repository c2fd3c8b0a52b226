/*
 * Connects PaymentFlowActivity's progress bar and main frame fields to the views with those ids
 * inside the given root view. The constructor fails if either view is missing or is of another
 * type. unbind nulls both fields, and a second call throws because the target is already null.
 */
package com.tornerex.payflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class PaymentFlowActivity_ViewBinding implements Unbinder {
  private PaymentFlowActivity target;

  @UiThread
  public PaymentFlowActivity_ViewBinding(PaymentFlowActivity target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mMainFrame = Utils.findRequiredViewAsType(source, R.id.main_frame, "field 'mMainFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFlowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mMainFrame = null;
  }
}
