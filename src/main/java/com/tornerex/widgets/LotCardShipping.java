/*
 * Shows the lot's shipping description for the logged-in user in a titled card built on
 * LotCardBase. The text view is looked up after XML inflation, filled on setLot, measured to the
 * padded width and placed below the title divider.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.ViewUtils;

public class LotCardShipping extends LotCardBase {
	protected TextView textView;


	public LotCardShipping(Context context) {
		super(context);
	}


	public LotCardShipping(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public LotCardShipping(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.lot_card_shipping;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		textView = (TextView) findViewById(R.id.lot_shipping_card_text_view);
	}


	@Override
	protected void bindContent() {
		// Binding is skipped until onFinishInflate has found the text view and a lot is set.
		if (textView != null && getLot() != null) {
			textView.setText(getLot().getShippingDescription(LoggedInUtils.getUser(), getContext()));
		}
	}


	@Override
	protected void measureContent(int widthSpec, int heightSpec) {
		// The spec covers the full card width, so both horizontal paddings are removed, and a
		// height spec of 0 is UNSPECIFIED.
		final int width = MeasureSpec.getSize(widthSpec) - (getHorizontalPadding() * 2);
		final int weekSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

		textView.measure(weekSpec, 0);
	}


	@Override
	protected int getContentHeight() {
		return textView.getMeasuredHeight();
	}


	@Override
	protected void layoutContent(int top) {
		final int horizontalPadding = getHorizontalPadding();

		ViewUtils.layoutAt(textView, horizontalPadding, top);
	}


	@Override
	protected int getTitleIconResId() {
		return com.tornerex.R.drawable.ic_lot_modal_shipping;
	}


	@Override
	protected String getTitle() {
		return "Shipping";
	}
}
