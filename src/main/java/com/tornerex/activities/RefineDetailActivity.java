/*
 * Shows a fixed list of facet values passed in its intent and returns the one the user taps to the
 * caller. createIntent puts in a title and the values; onCreate reads them, formats the title with
 * a template and hands the values to the adapter. onItemClick returns the tapped value under
 * SELECTED_REFINE_DETAIL_ITEM with RESULT_OK and finishes. Going up finishes without setting a
 * result.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.adapters.RefineDetailListAdapter;
import com.tornerex.jewelry.R;
import com.tornerex.models.FacetValue;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.List;

public class RefineDetailActivity extends BaseActivity implements RefineDetailListAdapter
		.RefineDetailListAdapterListener
{
	/**
	 * The result extra key; RefineActivity reads the picked FacetValue under this key in
	 * onActivityResult.
	 */
	public static final String SELECTED_REFINE_DETAIL_ITEM = "selected_refine_detail_item";
	@BindView(R.id.refine_detail_list) RecyclerView mRefineDetailList;
	private       ArrayList<FacetValue> facetValues;

	public static Intent createIntent(Context context, String facetName, List<FacetValue> facetValues)
	{
		Intent intent = new Intent(context, RefineDetailActivity.class);
		intent.putExtra("title", facetName);
		// The cast requires callers to pass an ArrayList; any other List type throws
		// ClassCastException here.
		intent.putExtra("refine_detail_items", (ArrayList<FacetValue>) facetValues);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.RefineDetailActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine_detail);
		ButterKnife.bind(this);

		String title = getIntent().getStringExtra("title");
		// An empty or missing title, or app branding shown as title, leaves the default title in
		// place.
		if (!TextUtils.isEmpty(title) && !VerticalUtil.shouldShowAppBrandingAsTitle())
		{
			setTitle(String.format(getString(R.string.refine_detail_title_template), title));
		}

		facetValues = getIntent().getParcelableArrayListExtra("refine_detail_items");
		mRefineDetailList.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRefineDetailList.setLayoutManager(mLayoutManager);
		RefineDetailListAdapter mAdapter = new RefineDetailListAdapter(facetValues, this);
		mRefineDetailList.setAdapter(mAdapter);
	}

	@Override public boolean supportsInvoices()
	{
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// No setResult call is made here, so the caller gets RESULT_CANCELED.
				finish();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onItemClick(int adapterPosition)
	{
		Intent data = new Intent();
		// The position indexes the same list the adapter was built from, so rows and values match
		// one to one.
		data.putExtra(SELECTED_REFINE_DETAIL_ITEM, facetValues.get(adapterPosition));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume()
	{
		AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.RefineDetailActivity");
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.RefineDetailActivity");
		super.onStart();
	}
}
