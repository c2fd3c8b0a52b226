/*
 * Binds the search grid fragment's views: the base binding runs first for the inherited views,
 * then the no-results text view is looked up by id and stored on the fragment.
 */
package com.tornerex.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class CatalogSearchResultsGridFragment_ViewBinding extends BaseRVStaggeredGridFragment_ViewBinding {
  private CatalogSearchResultsGridFragment target;

  @UiThread
  public CatalogSearchResultsGridFragment_ViewBinding(CatalogSearchResultsGridFragment target,
      View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view is not a
    // TextView.
    target.mNoResultsText = Utils.findRequiredViewAsType(source, R.id.no_results_found_id, "field 'mNoResultsText'", TextView.class);
  }

}
