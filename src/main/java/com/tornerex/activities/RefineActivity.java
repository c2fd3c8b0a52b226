/*
 * Shows the facets of the current search, held by the SearchParameterManager singleton, as a list
 * and lets the user narrow the search one facet at a time. Tapping a facet saves its key and text
 * in fields and opens a picker for a result: a fixed value list under request 1, or a brand picker
 * under request 2 for free-form facets. onActivityResult turns the picked value into a Filter, and
 * trackRefine then logs the change, disables the list and requests new results. updateFacetsView
 * receives SearchResultV2 events on the main thread, redraws the list and enables it again; an
 * error event or a cancelled picker also enables it. Apply either opens the results screen or
 * returns RESULT_OK to the caller.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.adapters.RefineListAdapterV2;
import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.Facet;
import com.tornerex.models.FacetValue;
import com.tornerex.models.Filter;
import com.tornerex.models.SearchResultV2;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RefineActivity extends BaseActivity implements RefineListAdapterV2.RefineListAdapterListener
{
	@BindView(R.id.refine_state) TextView mRefineState;
	@BindView(R.id.refine_option_container) LinearLayout mRefineContainer;
	@BindView(R.id.refine_list) RecyclerView           mRefineList;

	private RefineListAdapterV2 adapter = null;
	private ArrayList<Facet> facets;
	/**
	 * Facet key and label of the facet last tapped or cleared; trackRefine joins facetKey and
	 * valueText into the analytics label, e.g. "metal : Gold".
	 */
	private String facetKey;
	private String valueText;
	private String facetText;

	/**
	 * No extras are needed, because every part of this screen's state is read from the
	 * SearchParameterManager singleton.
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, RefineActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.RefineActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine);

		ButterKnife.bind(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		mRefineList.setLayoutManager(layoutManager);
		mRefineList.setHasFixedSize(true);

		// Title and menu are set only on a fresh start, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null)
		{
			if (!VerticalUtil.shouldShowAppBrandingAsTitle())
			{
				setTitle(SearchParameterManager.getInstance().getTitle());
			}
			// Makes onCreateOptionsMenu run again so the Apply item matches the filters that exist
			// now.
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onStart()
	{
		AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.RefineActivity");
		super.onStart();
		// onStart runs again on each return from a picker, so the null check keeps a single
		// adapter; it starts with no data and is filled by updateFacetsView.
		if (adapter == null)
		{
			adapter = new RefineListAdapterV2(null, null, RefineActivity.this);
			adapter.setHasStableIds(true);
			mRefineList.setAdapter(adapter);
		}
	}

	@Override
	public void onResume()
	{
		AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.RefineActivity");
		super.onResume();
		// Redraws from the last stored result on every resume, so the list is filled even when no
		// new result event has arrived.
		SearchResultV2 result = SearchParameterManager.getInstance().getSearchResult();
		if (result != null)
		{
			updateFacetsView(result);
		}
		// Each finished item animation enables the list again; the animator is removed in onPause,
		// so this callback is only attached while the screen is in the foreground.
		mRefineList.setItemAnimator(new DefaultItemAnimator()
		{
			@Override
			public void onAnimationFinished(RecyclerView.ViewHolder viewHolder)
			{
				setViewEnabledRecursive(mRefineList, true);
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mRefineList.setItemAnimator(null);
	}

	@Override public boolean showInvoiceMenu()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_refine, menu);
		MenuItem apply = menu.findItem(R.id.action_apply);
		List<Filter> filters = SearchParameterManager.getInstance().getFilters();
		// Apply shows only when at least one filter exists; a null or empty filter list hides it.
		apply.setVisible(filters != null && filters.size() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_apply:
				// A null calling activity means this screen was started with startActivity and not
				// for a result, so it opens the results screen itself; otherwise it returns
				// RESULT_OK with an empty intent to the caller.
				if (getCallingActivity() == null)
				{
					Intent intent = new Intent(this, CatalogSearchResultsActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent data = new Intent();
					setResult(RESULT_OK, data);
				}
				// Stops event delivery to this screen before it finishes, so a search result that
				// arrives late does not reach it.
				EventBus.getDefault().unregister(this);
				finish();
				break;
			case android.R.id.home:
			{
				// Going up discards every filter chosen so far before closing.
				SearchParameterManager.getInstance().clearFilters();
				finish();
				break;
			}
			default:
				// Returning false leaves unhandled items to other handlers.
				return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			//Handle either detail selection result or brand selection result
			switch (requestCode)
			{
				// Refine detail selection
				case (1):
				{
					// facetKey and facetText were stored in onItemClick before the picker was
					// launched, and they label the new filter.
					FacetValue facetValue = data.getParcelableExtra(RefineDetailActivity.SELECTED_REFINE_DETAIL_ITEM);
					// With no value in the result, no filter is added and no new search is made.
					if (facetValue == null)
					{
						return;
					}

					SearchParameterManager.getInstance().addFilter(new Filter(facetKey, facetText, facetValue.getKey(),
							facetValue.getText()));
					valueText = facetValue.getText();
					trackRefine("refine_detail");
				}
				break;

				// Brand selection
				case (2):
				{
					FacetValue facetValue = data.getParcelableExtra("selected_brand");
					String brandText = data.getStringExtra("selected_brand_by_typing");
					// A value picked from the list wins; otherwise typed text is used as both
					// value key and value text, e.g. typing "Acme" adds Filter(facetKey,
					// facetText, "Acme", "Acme"); if neither is present, nothing happens.
					if (facetValue != null)
					{
						SearchParameterManager.getInstance().addFilter(new Filter(facetKey, facetText, facetValue.getKey(),
								facetValue.getText()));
						valueText = facetValue.getText();
						trackRefine("refine_brand_selected");
					}
					else if (brandText != null)
					{
						SearchParameterManager.getInstance().addFilter(new Filter(facetKey, facetText, brandText, brandText));
						valueText = brandText;
						trackRefine("refine_brand_typing");
					}
				}
				break;
			}
		}
		else
		{
			// Any result other than RESULT_OK, such as a cancelled picker, enables the list again
			// because no search will be run.
			setViewEnabledRecursive(mRefineList, true);
		}
	}

	@Override
	public void onItemClick(final int adapterPosition)
	{
		// The position indexes facets, the list last set by updateFacetsView, so a click before
		// the first result arrives would find facets still null.
		Facet refineItem = facets.get(adapterPosition);
		facetKey = refineItem.getKey();
		facetText = refineItem.getText();
		// Free-form facets go to the brand picker, which also accepts typed text; others go to the
		// fixed value list. The request codes 1 and 2 must match the cases in onActivityResult.
		if (!refineItem.getFreeForm())
		{
			//Starts the refine detail activity
			Intent intent = RefineDetailActivity.createIntent(RefineActivity.this, refineItem.getText(),
					refineItem.getValues());
			startActivityForResult(intent, 1);
		}
		else
		{
			//Starts the brand selection activity
			Intent intent = BrandSelectionActivity.createIntent(this, refineItem.getText(), refineItem.getValues());
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onFilterCleared(int position)
	{
		try
		{
			// The position indexes the manager's filter list, the same list handed to the adapter.
			// The removed filter's key, label and value are saved first so that trackRefine can
			// name what was cleared.
			List<Filter> mFilters = SearchParameterManager.getInstance().getFilters();
			facetText = mFilters.get(position).getFacetText();
			facetKey = mFilters.get(position).getFacetKey();
			valueText = mFilters.get(position).getValueText();
			SearchParameterManager.getInstance().removeParameter(facetKey);
			// The menu is rebuilt only when the last filter goes, which hides Apply.
			if (SearchParameterManager.getInstance().getFilters().isEmpty())
			{
				invalidateOptionsMenu();
			}
			trackRefine("refine_cleared");
		}
		catch (IndexOutOfBoundsException e)
		{
			// Report the exception, but do not crash
			AnalyticsUtil.reportException(e);
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onErrorResponse(ErrorResponse errorResponse)
	{
		// Re-enable the list when a request fails.
		setViewEnabledRecursive(mRefineList, true);
		super.onErrorResponse(errorResponse);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateFacetsView(final SearchResultV2 result)
	{
		// When the new facets equal the current ones the redraw is skipped, but the list is
		// enabled in both cases because every result ends the disabled state set by trackRefine.
		if (result != null && !result.getFacets().equals(facets))
		{
			facets = result.getFacets();
			ArrayList<String> facetNames = new ArrayList<>();
			collectFacetTexts(facetNames);
			// Facet names are collected in the same order as facets, so adapter row positions line
			// up with the indexes that onItemClick uses.
			adapter.setFilters(SearchParameterManager.getInstance().getFilters());
			adapter.setFacetNames(facetNames);
			adapter.notifyDataSetChanged();
			mRefineState.setText(result.getText());
			mRefineState.setText(result.getText());
		}
		setViewEnabledRecursive(mRefineList, true);
	}

	private void trackRefine(String analyticsEventName)
	{
		// The title is read again after each filter change so it follows the manager's current
		// title.
		if (!VerticalUtil.shouldShowAppBrandingAsTitle())
		{
			setTitle(SearchParameterManager.getInstance().getTitle());
		}
		AnalyticsUtil
				.logRefinedSearch(facetKey + " : " + valueText, analyticsEventName);
		// The list stays disabled while the request is pending; updateFacetsView, onErrorResponse
		// or the item animator enables it again.
		setViewEnabledRecursive(mRefineList, false);
		restServiceManager.getSearchResults(SearchParameterManager.getInstance().takeParameters());
	}

	private void collectFacetTexts(List<String> outCollection)
	{
		for (Facet facet : facets)
		{
			outCollection.add(facet.getText());
		}
	}

	/**
	 * Enables or disables the view and all of its descendants.
	 */
	private void setViewEnabledRecursive(final View view,
	                                     final boolean enabled)
	{
		// Both enabled and clickable are set on the view and on every descendant at every depth,
		// e.g. the list, each row, and each row's children.
		view.setEnabled(enabled);
		view.setClickable(enabled);
		if (view instanceof ViewGroup)
		{
			final ViewGroup viewGroup = (ViewGroup) view;
			final int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				setViewEnabledRecursive(viewGroup.getChildAt(i), enabled);
			}
		}
	}
}
