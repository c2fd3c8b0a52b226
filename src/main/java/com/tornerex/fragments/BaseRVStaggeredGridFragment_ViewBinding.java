/*
 * Binds the grid fragment's container, RecyclerView and progress bar from the given root view, and
 * nulls all three on unbind, which can run once.
 */
package com.tornerex.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class BaseRVStaggeredGridFragment_ViewBinding implements Unbinder {
  private BaseRVStaggeredGridFragment target;

  @UiThread
  public BaseRVStaggeredGridFragment_ViewBinding(BaseRVStaggeredGridFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so the layout must
    // contain all three views.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mContainer'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRVStaggeredGridFragment target = this.target;
    // The target is cleared before the fields, so calling unbind twice throws instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
