package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tornerex.assets.AssetManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.widgets.product.ProductSizeChartView;

import java.util.List;
import java.util.Locale;

/**
 * Shows a Lot's item description and item details.
 * <p>
 * Add Lot data using {@link #setLot(Lot)}.
 * <p>
 * A button in this view lets the user collapse or expand the
 * description section.
 */
public class LotCardDescription extends LinearLayout {

	@BindView(R.id.horizontal_divider) View mDivider;
	@BindView(R.id.lot_description_card_text_view) TextView mDescriptionTextView;
	@BindView(R.id.more_button_text) TextView mMoreButtonTextView;
	@BindView(R.id.more_button_image) ImageView mMoreButtonImageView;
	@BindView(R.id.txt_lot_title) TextView mLotTitle;
	@BindView(R.id.lot_sizing_chart) ProductSizeChartView mProductSizeChartView;


	/**
	 * Keeps track of whether the description section is expanded or collapsed.
	 */
	private boolean expanded = true;


	public LotCardDescription(Context context) {
		super(context);
		initView(context);
	}


	public LotCardDescription(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public LotCardDescription(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}


	/**
	 * Padding is set before inflation, with no bottom padding. The layout is merged into this
	 * vertical LinearLayout and must hold every bound id.
	 */
	private void initView(Context context) {
		int singlePadding = context.getResources().getDimensionPixelSize(R.dimen.single_padding);
		setPadding(singlePadding, singlePadding, singlePadding, 0);
		this.setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.lot_card_description, this, true);
	}


	/**
	 * Runs only when this view is itself inflated from XML; otherwise the bound fields stay null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
	}


	/**
	 * Sets the Lot used to show the description and item details.
	 */
	public void setLot(@NonNull Lot lot) {
		// With a null or empty description the description text is left unchanged and facets are
		// not shown; title and sizing always update.
		String description = lot.getDescription();

		mLotTitle.setText(lot.getTitle());

		if (!TextUtils.isEmpty(description)) {
			// Each facet needs at least a name at index 0 and a value at index 1, or get throws.
			if (lot.getFacetsList().size() > 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder("\n");
				for (List<String> facet : lot.getFacetsList()) {
					final String facetName = facet.get(0);
					final String facetValue = facet.get(1);
					// Locale.ROOT keeps the "msrp" match independent of the device locale;
					// matching facets are skipped entirely.
					if (AssetManager.getInstance().getVariants().isHideMSRP() && facetName.toLowerCase(Locale.ROOT).contains("msrp"))
						continue;
					builder.append(facetName).append(": ");
					// Only the value and its newline are bold. Example: "\n" + "Color: " puts
					// start at 8; "Red\n" ends at 12, so 8–12 is bold.
					int start = builder.length();
					builder.append(facetValue).append("\n");
					int end = builder.length();
					builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// Even if every facet is skipped, the text still begins with two newlines before
				// the description.
				builder.append("\n").append(description);
				mDescriptionTextView.setText(builder);
			} else {
				mDescriptionTextView.setText(description);
			}
		}
		mProductSizeChartView.setSizingRatings(lot.getSizingRatings());
	}


	/**
	 * Shows the "more" label and expand icon on the button.
	 */
	protected void showCollapsed() {
		mMoreButtonTextView.setText(R.string.more);
		mMoreButtonImageView.setImageResource(com.tornerex.R.drawable.ic_expand_more_grey600_36dp);
	}


	/**
	 * Shows the "less" label and collapse icon on the button.
	 */
	protected void showExpanded() {
		mMoreButtonTextView.setText(R.string.less);
		mMoreButtonImageView.setImageResource(com.tornerex.R.drawable.ic_expand_less_grey600_36dp);
	}


	/**
	 * Toggles the description between its full and its collapsed line count.
	 */
	@OnClick
	@SuppressWarnings("UnusedDeclaration")
	void onMoreBtnClicked() {
		// A true flag removes the line limit and shows "less"; otherwise the collapsed line count
		// from resources is applied and "more" is shown.
		if (expanded) {
			mDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
			showExpanded();
			expanded = false;
		} else {
			mDescriptionTextView.setMaxLines(getResources().getInteger(
					R.integer.lot_card_max_collapsed_lines));
			showCollapsed();
			expanded = true;
		}
	}
}
