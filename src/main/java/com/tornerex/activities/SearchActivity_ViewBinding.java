/*
 * Assigns SearchActivity's suggestion list field from the suggestion_list view under the given
 * root, throwing if that view is missing or is not a RecyclerView. unbind clears the field and
 * throws if it is called a second time.
 */
package com.tornerex.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.mSuggestionList = Utils.findRequiredViewAsType(source, R.id.suggestion_list, "field 'mSuggestionList'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSuggestionList = null;
  }
}
