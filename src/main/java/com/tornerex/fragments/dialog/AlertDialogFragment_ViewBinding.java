/*
 * Connects AlertDialogFragment's fields to views in its inflated layout and routes button taps to
 * the fragment's click methods through DebouncingOnClickListener. Title, divider and message are
 * required lookups, so a layout without them throws. Each button is looked up with findViewById,
 * and a listener is attached only when that view exists. unbind clears the fields and detaches the
 * listeners.
 */
package com.tornerex.fragments.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;

public class AlertDialogFragment_ViewBinding implements Unbinder {
  private AlertDialogFragment target;

  private View negativeBtnView;

  private View neutralBtnView;

  private View positiveBtnView;

  @UiThread
  public AlertDialogFragment_ViewBinding(final AlertDialogFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw with the quoted field name in the message when the id is missing from
    // the source view.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, com.tornerex.jewelry.R.id.divider, "field 'mDivider'");
    target.mMessageView = Utils.findRequiredViewAsType(source, com.tornerex.jewelry.R.id.message, "field 'mMessageView'", TextView.class);
    view = source.findViewById(com.tornerex.jewelry.R.id.negative_btn);
    target.mNegativeBtn = Utils.castView(view, com.tornerex.jewelry.R.id.negative_btn, "field 'mNegativeBtn'", Button.class);
    // Only a button that exists is kept for unbind and gets a listener that calls
    // onDialogNegativeClick.
    if (view != null) {
      negativeBtnView = view;
      negativeBtnView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDialogNegativeClick();
        }
      });
    }
    view = source.findViewById(com.tornerex.jewelry.R.id.neutral_btn);
    target.mNeutralBtn = Utils.castView(view, com.tornerex.jewelry.R.id.neutral_btn, "field 'mNeutralBtn'", Button.class);
    if (view != null) {
      neutralBtnView = view;
      neutralBtnView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDialogNeutralClick();
        }
      });
    }
    view = source.findViewById(com.tornerex.jewelry.R.id.positive_btn);
    target.mPositiveBtn = Utils.castView(view, com.tornerex.jewelry.R.id.positive_btn, "field 'mPositiveBtn'", Button.class);
    if (view != null) {
      positiveBtnView = view;
      positiveBtnView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDialogPositiveClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    // A second unbind call returns here, because target is nulled on the first call.
    if (target == null) {
      return;
    }
    target.mTitleView = null;
    target.mDivider = null;
    target.mMessageView = null;
    target.mNegativeBtn = null;
    target.mNeutralBtn = null;
    target.mPositiveBtn = null;
    target = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbind.
    if (negativeBtnView != null) {
      negativeBtnView.setOnClickListener(null);
      negativeBtnView = null;
    }
    if (neutralBtnView != null) {
      neutralBtnView.setOnClickListener(null);
      neutralBtnView = null;
    }
    if (positiveBtnView != null) {
      positiveBtnView.setOnClickListener(null);
      positiveBtnView = null;
    }
  }
}
