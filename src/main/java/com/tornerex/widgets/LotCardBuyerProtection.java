/*
 * Shows the lot's guarantee text in a titled card built on LotCardBase. Its views are looked up in
 * onFinishInflate, which Android calls after this card is inflated from XML. setLot fills the
 * text, and the measure and layout hooks size the container to the padded width and place it under
 * the title divider.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ViewUtils;

public class LotCardBuyerProtection extends LotCardBase {
	private BuyerProtectionCardContainer container;
	private TextView textView;


	public LotCardBuyerProtection(Context context) {
		super(context);
	}


	public LotCardBuyerProtection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public LotCardBuyerProtection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.lot_card_buyer_protection;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		container = (BuyerProtectionCardContainer) findViewById(R.id.lot_buyer_protection_card_container);
		textView = (TextView) findViewById(R.id.lot_buyer_protection_card_text_view);
	}


	@Override
	protected void bindContent() {
		// textView stays null until onFinishInflate, so binding before that does nothing, and a
		// null lot is reported to analytics instead of shown.
		if (textView != null) {
			if (getLot() == null) {
				AnalyticsUtil.reportException(new RuntimeException("Lot is NULL"));
			} else {
				textView.setText(getLot().getNewGuarantee());
			}
		}
	}


	@Override
	protected void measureContent(int widthSpec, int heightSpec) {
		// The spec covers the whole card width, so both horizontal paddings are removed here, and
		// a height spec of 0 leaves the height UNSPECIFIED.
		final int width = MeasureSpec.getSize(widthSpec) - (getHorizontalPadding() * 2);
		final int weekSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

		container.measure(weekSpec, 0);
	}


	@Override
	protected int getContentHeight() {
		return container.getMeasuredHeight();
	}


	@Override
	protected void layoutContent(int top) {
		final int horizontalPadding = getHorizontalPadding();

		ViewUtils.layoutAt(container, horizontalPadding, top);
	}


	@Override
	protected int getTitleIconResId() {
		return com.tornerex.R.drawable.ic_lot_modal_buyer_protection;
	}


	@Override
	protected String getTitle() {
		return getContext().getResources().getString(R.string.easy_returns_title);
	}


	/**
	 * Plain FrameLayout subclass that gives the layout's container the type cast in
	 * onFinishInflate.
	 */
	public static class BuyerProtectionCardContainer extends FrameLayout {
		public BuyerProtectionCardContainer(Context context) {
			super(context);
		}


		public BuyerProtectionCardContainer(Context context, AttributeSet attrs) {
			super(context, attrs);
		}


		public BuyerProtectionCardContainer(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
	}
}
