/*
 * Provides a simpler abstract lot card that inflates a subclass layout, fills in the title icon
 * and title, and leaves measuring and layout to FrameLayout. setLot stores the lot and calls
 * bindContent at once without requesting layout, and subclasses read the lot back through getLot.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;

public abstract class LotCardBaseNew extends FrameLayout {
	protected ImageView iconView;
	protected TextView titleView;
	protected Button moreButton;

	private Lot lot;


	public LotCardBaseNew(Context context) {
		super(context);
		initViews(context, null, 0);
	}


	public LotCardBaseNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs, 0);
	}


	public LotCardBaseNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs, defStyle);
	}


	/**
	 * Called from each constructor before subclass field initializers run, so the overridden
	 * getters may use only the context and resources.
	 */
	private void initViews(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(getLayoutResId(), this, true);

		iconView = (ImageView) findViewById(R.id.lot_description_card_title_icon);
		titleView = (TextView) findViewById(R.id.lot_description_card_title);
		moreButton = (Button) findViewById(R.id.lot_description_card_more);

		if (getTitleIconResId() != 0) {
			iconView.setImageResource(getTitleIconResId());
		}
		titleView.setText(getTitle());
	}


	protected abstract int getLayoutResId();


	protected abstract String getTitle();


	public void setLot(Lot lot) {
		this.lot = lot;
		bindContent();
	}


	protected Lot getLot() {
		return lot;
	}


	protected abstract void bindContent();

	/**
	 * Zero means no title icon is set.
	 */
	protected int getTitleIconResId() {
		return 0;
	}
}
