/*
 * Connects ReportThisItemActivity's annotated view fields to views found under the given root and
 * routes clicks on the report button to reportThitItem. unbind undoes all of it. Each lookup
 * throws, naming the field, if its id is absent or the view has the wrong type, so the layout must
 * contain all five ids.
 */
package com.tornerex.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class ReportThisItemActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind sets it to null so that a second call can be detected.
   */
  private ReportThisItemActivity target;

  /**
   * Kept so that unbind can still reach the button and remove its listener after the target's
   * field is cleared.
   */
  private View reportItemButtonView;

  @UiThread
  public ReportThisItemActivity_ViewBinding(final ReportThisItemActivity target, View source) {
    this.target = target;

    target.mReportReasonGroup = Utils.findRequiredViewAsType(source, R.id.report_this_item_reasons, "field 'mReportReasonGroup'", RadioGroup.class);
    target.mProgressCircle = Utils.findRequiredViewAsType(source, R.id.progress_circle, "field 'mProgressCircle'", ProgressBar.class);
    target.mReportItemContainer = Utils.findRequiredViewAsType(source, R.id.report_item_container, "field 'mReportItemContainer'", ScrollView.class);
    target.mReasonsTextBox = Utils.findRequiredViewAsType(source, R.id.reasons_text_box, "field 'mReasonsTextBox'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.report_item_button, "field 'mReportItemButton' and method 'reportThitItem'");
    target.mReportItemButton = Utils.castView(view, R.id.report_item_button, "field 'mReportItemButton'", Button.class);
    reportItemButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls reportThitItem once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reportThitItem();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ReportThisItemActivity target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReportReasonGroup = null;
    target.mProgressCircle = null;
    target.mReportItemContainer = null;
    target.mReasonsTextBox = null;
    target.mReportItemButton = null;

    // Removing the listener drops the listener's reference to the activity held by the button.
    reportItemButtonView.setOnClickListener(null);
    reportItemButtonView = null;
  }
}
