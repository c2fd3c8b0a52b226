/*
 * Shows a star rating with a total-ratings caption from a data-binding layout, and hides itself
 * until a positive rating count is supplied. setRatings stores both values and redraws at once
 * through updateView; in the layout editor no binding is made, so updateView does nothing there.
 */
package com.tornerex.widgets.product;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tornerex.databinding.ViewProductRatingBinding;
import com.tornerex.jewelry.R;

public class ProductRatingView extends LinearLayout {

  private Context context;
  private ViewProductRatingBinding binding;
  private int totalRatings;
  private float rating;

  public ProductRatingView(Context context) {
    super(context);
    initView(context);
  }

  public ProductRatingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public ProductRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ProductRatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(@NonNull Context context) {
    this.context = context;

    LayoutInflater inflater = LayoutInflater.from(this.context);

    // isInEditMode is true in the layout editor; skipping inflation there leaves binding null,
    // which updateView checks before touching any child view.
    if (!isInEditMode()) {
      binding = DataBindingUtil.inflate(inflater, R.layout.view_product_rating, this, true);
    }
  }

  private void updateView() {
    if (binding != null) {
      // A count of zero or less hides the whole view with GONE, so it takes no layout space:
      // setRatings(0, 4.5f) hides it, while setRatings(12, 4.5f) shows 4.5 stars and the caption
      // formatted with 12.
      if (totalRatings > 0) {
        setVisibility(VISIBLE);
        binding.ratingBar.setRating(rating);
        binding.ratingText.setText(context.getString(R.string.total_ratings, totalRatings));
      } else {
        setVisibility(GONE);
      }
    }
  }

  public void setRatings(@NonNull int totalRatings, @NonNull float rating) {
    this.totalRatings = totalRatings;
    this.rating = rating;
    updateView();
  }

  /**
   * Only the caption is toggled; the rating bar and the view's own visibility are left as they
   * are.
   */
  public void setTotalRatingVisibility(int visibility) {
    binding.ratingText.setVisibility(visibility);
  }

}
