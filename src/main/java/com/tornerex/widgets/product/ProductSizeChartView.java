/*
 * Shows how many sizing ratings called a product too small, too large or just right, each as a
 * count and a progress bar. setSizingRatings stores the ratings and redraws at once, and the view
 * stays hidden until ratings with at least two votes in total are supplied.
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

import com.tornerex.databinding.ViewProductSizeChartBinding;
import com.tornerex.jewelry.R;
import com.tornerex.models.product.SizingRatings;

public class ProductSizeChartView extends LinearLayout {

  private Context context;
  private ViewProductSizeChartBinding binding;
  private SizingRatings sizingRatings;

  public ProductSizeChartView(Context context) {
    super(context);
    initView(context);
  }

  public ProductSizeChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public ProductSizeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ProductSizeChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(@NonNull Context context) {
    this.context = context;

    LayoutInflater inflater = LayoutInflater.from(this.context);
    // Unlike the rating view, inflation is not skipped in edit mode.
    binding = DataBindingUtil.inflate(inflater, R.layout.view_product_size_chart, this, true);
  }

  private void updateView() {
    if (binding != null) {
      // Null ratings or a total under two hide the view with GONE; a total of exactly 2 is enough
      // to show it.
      if (sizingRatings != null && sizingRatings.getTotalCount() >= 2) {
        setVisibility(VISIBLE);
        binding.tooSmallTotal.setText(String.valueOf(sizingRatings.getSmallCount()));
        binding.tooLargeTotal.setText(String.valueOf(sizingRatings.getLargeCount()));
        binding.justRightTotal.setText(String.valueOf(sizingRatings.getRightCount()));
        // Math.round turns each float percentage into the int that setProgress needs, rounding
        // half up: 66.5 becomes 67 and 33.4 becomes 33. The three rounded values need not add up
        // to the same total as the raw ones.
        binding.tooSmallProgress.setProgress(Math.round(sizingRatings.getSmallPercent()));
        binding.tooLargeProgress.setProgress(Math.round(sizingRatings.getLargePercent()));
        binding.justRightProgress.setProgress(Math.round(sizingRatings.getRightPercent()));
      } else {
        setVisibility(GONE);
      }
    }
  }

  /**
   * Passing null hides the view, since the redraw happens immediately.
   */
  public void setSizingRatings(SizingRatings sizingRatings) {
    this.sizingRatings = sizingRatings;
    updateView();
  }
}
