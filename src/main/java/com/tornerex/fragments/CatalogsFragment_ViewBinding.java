/*
 * Connects the catalogs fragment to its list view: the constructor looks up android.R.id.list as a
 * RecyclerView, and unbind clears that field and the stored target.
 */
package com.tornerex.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CatalogsFragment_ViewBinding implements Unbinder {
  private CatalogsFragment target;

  @UiThread
  public CatalogsFragment_ViewBinding(CatalogsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogsFragment target = this.target;
    // The first unbind nulls the target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
