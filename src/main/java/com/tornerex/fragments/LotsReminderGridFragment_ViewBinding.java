/*
 * Wires the reminder grid fragment's empty-state views and its browse catalogs button, after the
 * parent binding has run for the inherited fields. Each lookup is required, so a layout missing
 * any of these ids fails when binding. The button's clicks go through a debouncing listener, which
 * ignores rapid repeats, to onBrowseCatalosClicked.
 */
package com.tornerex.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class LotsReminderGridFragment_ViewBinding extends BaseRVStaggeredGridFragment_ViewBinding {
  private LotsReminderGridFragment target;

  /**
   * Keeps a reference to the button that received the click listener.
   */
  private View browseCatalogsButton;

  @UiThread
  public LotsReminderGridFragment_ViewBinding(final LotsReminderGridFragment target, View source) {
    // The parent binding runs first, so inherited views are bound before these fields are set.
    super(target, source);

    this.target = target;

    View view;
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_grid, "field 'mEmptyView'");
    target.mHeaderTextView = Utils.findRequiredViewAsType(source, R.id.reminders_list_empty_view_header, "field 'mHeaderTextView'", TextView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyTextView'", TextView.class);
    target.mNoRemindersBackgroundImage = Utils.findRequiredViewAsType(source, R.id.no_reminders_background_image, "field 'mNoRemindersBackgroundImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_browse_catalogs, "method 'onBrowseCatalosClicked'");
    browseCatalogsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBrowseCatalosClicked();
      }
    });
  }
}
