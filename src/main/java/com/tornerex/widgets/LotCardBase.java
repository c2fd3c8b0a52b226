/*
 * Provides an abstract card that inflates a subclass layout with a title icon, title, more button
 * and divider, then sizes and places those views by hand. Construction fills the title row, and
 * setLot stores the lot, has the subclass bind it and requests layout. The final onMeasure and
 * onLayout handle the title row and divider, then call the measureContent, getContentHeight and
 * layoutContent hooks, in that order, for the subclass body.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.utils.ViewUtils;

public abstract class LotCardBase extends FrameLayout {
	protected ImageView iconView;
	protected TextView titleView;
	protected Button moreButton;
	protected View divider;

	private Lot lot;


	public LotCardBase(Context context) {
		super(context);
		initViews(context, null, 0);
	}


	public LotCardBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs, 0);
	}


	public LotCardBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs, defStyle);
	}


	/**
	 * Runs from each constructor before subclass field initializers, so the overrides called here
	 * may use only the context and resources, and the inflated layout must hold all four ids
	 * looked up below.
	 */
	private void initViews(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(getLayoutResId(), this, true);

		iconView = (ImageView) findViewById(R.id.lot_description_card_title_icon);
		titleView = (TextView) findViewById(R.id.lot_description_card_title);
		moreButton = (Button) findViewById(R.id.lot_description_card_more);
		divider = findViewById(R.id.lot_description_card_title_divider);

		if (getTitleIconResId() != 0) {
			iconView.setImageResource(getTitleIconResId());
		}
		titleView.setText(getTitle());
		moreButton.setOnClickListener(getMoreButtonOnClickListener());
	}


	protected abstract int getLayoutResId();


	protected abstract String getTitle();


	/**
	 * Requests layout after binding because new content can change the height onMeasure reports.
	 */
	public void setLot(Lot lot) {
		this.lot = lot;
		refreshContent();
	}


	protected Lot getLot() {
		return lot;
	}


	protected OnClickListener getMoreButtonOnClickListener() {
		return null;
	}


	private void refreshContent() {
		bindContent();
		requestLayout();
	}


	protected abstract void bindContent();


	/**
	 * Receives the card's full width spec, not the padded content width.
	 */
	protected void measureContent(int contentWidthSpec, int heightSpec) {

	}


	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		final int height = MeasureSpec.getSize(heightSpec);
		final int width = MeasureSpec.getSize(widthSpec);
		final int contentWidth = width - (getHorizontalPadding() * 2);
		final int weekSpecWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
		final int exactWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);

		final int halfPadding = getResources().getDimensionPixelSize(R.dimen.half_padding);
		final int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);

		// A spec of 0 is UNSPECIFIED mode with size 0, so the button and the title choose their
		// own heights.
		moreButton.measure(weekSpecWidth, 0);

		// Example: width 1080 with 48 horizontal padding gives contentWidth 984, and a 200 button
		// with 24 half padding leaves 760 for the title. The icon width subtracted below comes
		// from the previous measure pass, or zero on the first pass, since the icon is measured
		// after the title.
		int maxTitleWidth = contentWidth - moreButton.getMeasuredWidth() - halfPadding;
		if (getTitleIconResId() != 0) {
			maxTitleWidth -= iconView.getMeasuredWidth() + singlePadding;
		}
		titleView.measure(
				MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), 0);

		// The icon is a square matching the title's measured height, so the title must be measured
		// first.
		if (getTitleIconResId() != 0) {
			int iconSize = MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.EXACTLY);
			iconView.measure(iconSize, iconSize);
		}

		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);
		divider.measure(exactWidthSpec, MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));

		measureContent(widthSpec, heightSpec);

		// The height spec does not limit the result.
		int contentHeight = getTitleHeight() + getContentHeight() + getBottomPadding();

		setMeasuredDimension(width, contentHeight);
	}


	/**
	 * Used only by this card's own measuring and layout, not as View padding.
	 */
	protected int getTopPadding() {
		return getResources().getDimensionPixelSize(R.dimen.single_padding);
	}


	protected int getBottomPadding() {
		return getResources().getDimensionPixelSize(R.dimen.single_padding);
	}


	protected int getHorizontalPadding() {
		return getResources().getDimensionPixelSize(R.dimen.single_padding);
	}


	protected int getContentHeight() {
		return 0;
	}


	/**
	 * Must match the offsets onLayout uses: top padding, title, half padding, divider, half
	 * padding.
	 */
	protected int getTitleHeight() {
		int height = 0;

		//Page padding
		final int halfPadding = getResources().getDimensionPixelSize(R.dimen.half_padding);
		height += getTopPadding();

		//Title height
		height += titleView.getMeasuredHeight();

		//Title divider height
		height += divider.getMeasuredHeight();

		//Title divider padding
		height += halfPadding * 2;

		return height;
	}


	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int nextHeight = getTopPadding();
		final int horizontalPadding = getHorizontalPadding();
		final int halfPadding = getResources().getDimensionPixelSize(R.dimen.half_padding);
		final int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
		final int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);


		int nextLeft = horizontalPadding;
		if (getTitleIconResId() != 0) {
			ViewUtils.layoutAt(iconView, nextLeft, nextHeight);
			nextLeft = iconView.getRight() + singlePadding;
		}

		ViewUtils.layoutAt(titleView, nextLeft, nextHeight);

		// Right-aligned inside the horizontal padding and level with the title.
		nextLeft = getMeasuredWidth() - moreButton.getMeasuredWidth() - horizontalPadding;
		ViewUtils.layoutAt(moreButton, nextLeft, nextHeight);


		nextHeight = titleView.getBottom() + halfPadding;

		ViewUtils.layoutAt(divider, horizontalPadding, nextHeight);

		nextHeight = divider.getBottom() + halfPadding;

		layoutContent(nextHeight);
	}


	protected void layoutContent(int top) {

	}


	/**
	 * Zero means the card has no title icon.
	 */
	protected int getTitleIconResId() {
		return 0;
	}
}
