/*
 * Binds ReminderDialogFragment's lot image, lot name and info container by id from the given root
 * view, after the parent binding has handled the base class's views.
 */
package com.tornerex.fragments.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class ReminderDialogFragment_ViewBinding extends AlertDialogFragment_ViewBinding {
  private ReminderDialogFragment target;

  @UiThread
  public ReminderDialogFragment_ViewBinding(ReminderDialogFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails if its id is absent from the layout or the found view is not of the
    // requested type. The quoted string names the field in that error.
    target.mLotImage = Utils.findRequiredViewAsType(source, R.id.lot_image, "field 'mLotImage'", ImageView.class);
    target.mLotName = Utils.findRequiredViewAsType(source, R.id.lot_name, "field 'mLotName'", TextView.class);
    // The container view must be a LinearLayout to match the field's type.
    target.mLotInfoContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLotInfoContainer'", LinearLayout.class);
  }
}
