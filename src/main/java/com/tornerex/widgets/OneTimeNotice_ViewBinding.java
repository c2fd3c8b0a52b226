/*
 * Binds the notice text and dismiss button of a OneTimeNotice and routes dismiss-button clicks to
 * onDismiss; unbind clears the fields and detaches the click listener.
 */
package com.tornerex.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class OneTimeNotice_ViewBinding implements Unbinder {
  private OneTimeNotice target;

  private View dismissView;

  @UiThread
  public OneTimeNotice_ViewBinding(final OneTimeNotice target, View source) {
    this.target = target;

    target.mNoticeTextView = Utils.findRequiredViewAsType(source, R.id.notice_text_view, "field 'mNoticeTextView'", TextView.class);
    View view;
    // The dismiss button is looked up once and used both as the field and as the click source; it
    // is kept in dismissView so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.dismiss_button, "field 'mDismissButton' and method 'onDismiss'");
    target.mDismissButton = Utils.castView(view, R.id.dismiss_button, "field 'mDismissButton'", TextView.class);
    dismissView = view;
    // DebouncingOnClickListener drops clicks until its queued re-enable runs on the main thread,
    // so a quick double tap calls onDismiss once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismiss();
      }
    });
  }

  @Override
  public void unbind() {
    OneTimeNotice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoticeTextView = null;
    target.mDismissButton = null;

    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
