/*
 * Connects the grouped catalog fragment to its pager, tab strip and spinner by id; each lookup
 * throws if the view is missing or of another type. unbind clears the three fields and the stored
 * target.
 */
package com.tornerex.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class GroupedCatalogListFragment_ViewBinding implements Unbinder {
  private GroupedCatalogListFragment target;

  @UiThread
  public GroupedCatalogListFragment_ViewBinding(GroupedCatalogListFragment target, View source) {
    this.target = target;

    target.mCatalogPager = Utils.findRequiredViewAsType(source, R.id.catalog_pager, "field 'mCatalogPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSpinner'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupedCatalogListFragment target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCatalogPager = null;
    target.mTabs = null;
    target.mSpinner = null;
  }
}
