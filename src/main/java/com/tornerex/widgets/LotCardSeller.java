/*
 * Shows a lot's seller name, items-sold count and a horizontal list of the seller's other lots, on
 * top of LotCardBaseNew. After XML inflation the views are bound and the list gets a horizontal
 * layout manager. setContext must then be called with the details fragment to create the adapter,
 * setSource sets the tag passed with each batch, and showLots adds lots and switches the list's
 * visibility. Tapping the seller name or the view-all title opens the seller's web page for the
 * current lot.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tornerex.activities.LotActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.fragments.lotdetails.LotDetailsFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.network.Hosts;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.Logger;
import com.tornerex.widgets.product.ProductRatingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotCardSeller extends LotCardBaseNew {

	@BindView(R.id.store_front_list)
	RecyclerView mSellerLotList;

	@BindView(R.id.store_front_list_container)
	FrameLayout mSellerLotListContainer;

	@BindView(R.id.progress_bar)
	ProgressBar mProgressBar;

	@BindView(R.id.txt_seller_name)
	TextView mTxtSellerName;

	@BindView(R.id.txt_seller_reviews)
	TextView mTxtSellerReviews;

	@BindView(R.id.seller_ratings)
	ProductRatingView mSellerRatings;

	/**
	 * Null until setContext, and showLots does nothing while it is null.
	 */
	private SellerLotsListAdapter listAdapter;

	private LotDetailsFragment fragment;

	/**
	 * Passed to the adapter with each call to showLots.
	 */
	private String source;


	public LotCardSeller(Context context) {
		super(context);
	}


	public LotCardSeller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public LotCardSeller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.lot_card_seller;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list setup happens only here, so the card must be inflated from XML before
		// setContext attaches an adapter.
		ButterKnife.bind(this);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false);
		mSellerLotList.setHasFixedSize(true);
		mSellerLotList.setLayoutManager(layoutManager);
	}


	@Override
	protected void bindContent() {
		Lot lot = getLot();
		if (lot != null) {
			if (mTxtSellerName != null) {
				mTxtSellerName.setText(getLot().getSellerName());
			}

			mTxtSellerReviews.setVisibility(View.VISIBLE);
			// Text is set only for counts above zero, and the count both picks the plural form and
			// is formatted into it.
			long lotsSold = lot.getSellerLotsSold();
			if (mTxtSellerReviews != null && lotsSold > 0) {
				mTxtSellerReviews.setText(
						String.format(getContext().getResources().getQuantityString(R.plurals.items_sold,
								(int) lotsSold), lotsSold));
			}
		}
	}


	/**
	 * Creates a fresh adapter that uses the fragment as its response handler and attaches it to
	 * the list. The fragment's activity must be an AppCompatActivity for the cast.
	 */
	public void setContext(LotDetailsFragment fragment) {
		this.fragment = fragment;
		listAdapter = new SellerLotsListAdapter((AppCompatActivity) this.fragment.getActivity(), this.fragment);
		mSellerLotList.setAdapter(listAdapter);
	}


	public void setSource(String source) {
		this.source = source;
	}


	/**
	 * getItemCount is read after the add, so the container hides only when the adapter holds no
	 * lots at all. Otherwise the list shows and the progress bar hides.
	 */
	public void showLots(List<Lot> lots) {
		if (listAdapter != null) {
			listAdapter.addLots(lots, source);
			if (listAdapter.getItemCount() == 0) {
				mSellerLotListContainer.setVisibility(View.GONE);
			} else {
				mSellerLotListContainer.setVisibility(View.VISIBLE);
				mSellerLotList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected int getTitleIconResId() {
		return com.tornerex.R.drawable.ic_lot_modal_seller;
	}


	@Override
	protected String getTitle() {
		return getContext().getString(R.string.seller);
	}


	public FrameLayout getSellerLotContainer() {
		return mSellerLotListContainer;
	}


	/**
	 * Adapter for the seller's other lots, using the related product card layout. onReminderClick
	 * opens the lot screen, while onLotCardClick toggles an alert for the lot.
	 */
	private class SellerLotsListAdapter extends SourcedLotCardArrayAdapter {

		protected SellerLotsListAdapter(AppCompatActivity context, RestServiceManager.ServiceResponseHandler controller) {
			super(context, controller);
		}


		@Override
		protected int getCardLayoutId() {
			return R.layout.related_product_card_wrapper;
		}


		@Override
		public void onReminderClick(ILotCardView lccv, Lot lot) {
			Logger.d("Image Clicked");
			context.startActivity(LotActivity.createIntent(context, lot.getId(), lot.getTitle().toString(), getSource(lot), 0, false));
		}


		@Override
		public void onLotCardClick(View v, ILotCardView lccv, Lot lot) {
			Logger.d("Reminder Clicked");
			// The alert request uses storefront-lots as both source and view, plus the lot id.
			Map<String, String> params = new HashMap<>();
			params.put("alert[source]", "storefront-lots");
			params.put("alert[view]", "storefront-lots");
			params.put("alert[lot_id]", String.valueOf(lot.getId()));
			controller.toggleAlert(v, lccv, lot, getSource(lot), params);
		}
	}


	@OnClick
	public void onViewAllClicked() {
		openSellerPage();
	}


	@OnClick
	public void onSellerNameClicked() {
		openSellerPage();
	}


	private void openSellerPage() {
		// The seller URL joins the web host, users/ and the lot's user id, so a lot must already
		// be set.
		String sellerUrl = Hosts.getWebUrl() + "users/" + getLot().getUserId();
		getContext().startActivity(WebViewActivity.createIntent(getContext(), sellerUrl, getLot().getSellerName()));
	}
}
