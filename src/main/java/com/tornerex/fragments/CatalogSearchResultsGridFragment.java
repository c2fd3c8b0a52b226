package com.tornerex.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.models.SearchResultV2;

import java.util.ArrayList;

/**
 * Search results show up as a staggered grid of lots
 */
public class CatalogSearchResultsGridFragment extends BaseRVStaggeredGridFragment {

    /**
     * Also the prefix of EXTRA_KEY, so both strings change if the class is renamed.
     */
    public static final String TAG = CatalogSearchResultsGridFragment.class.getName();
    public static final String EXTRA_KEY = TAG + "_EXTRA";
    @BindView(R.id.no_results_found_id)
    TextView mNoResultsText;
    private ArrayList<Lot> lots;
    private LotAdapter lotAdapter;

    public static CatalogSearchResultsGridFragment newInstance() {
        CatalogSearchResultsGridFragment fragment = new CatalogSearchResultsGridFragment();

        return fragment;
    }

    /**
     * Pulls the latest result from the shared SearchParameterManager on every resume; a null
     * result leaves the grid as it was.
     */
    @Override
    public void onResume() {
        super.onResume();

        SearchResultV2 searchResult = SearchParameterManager.getInstance().getSearchResult();
        if (searchResult != null) {
            setLots(searchResult.getLots());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staggered_search_grid, container, false);
        return view;
    }

    @Override protected String getAnalyticsSource() {
        return "search";
    }

    /**
     * The adapter is built once and reused on later calls, so the click listener is attached only
     * once.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        if (lotAdapter == null) {
            lotAdapter = new LotAdapter(getActivity());
            lotAdapter.setClickListener(this);
            setLotActionListener(lotAdapter);
        }

        return lotAdapter;
    }

    public boolean hasLots() {
        boolean hasLots = lots != null && lots.size() > 1;
        return hasLots;
    }

    /**
     * A null list is ignored and the current lots stay.
     */
    public void setLots(ArrayList<Lot> lots) {
        if (lots != null) {
            this.lots = lots;
            updateResults();
        }
    }

    /**
     * Needs createAdapter to have run first, since lotAdapter is used without a null check. Lots go
     * to the adapter only while it is still empty, so a second list does not replace rows already
     * shown. The progress bar is hidden in every case.
     */
    private void updateResults() {
        // An empty list hides the grid and shows the no-results text instead.
        if (lots != null && lotAdapter.getItemCount() == 0) {
            lotAdapter.setLots(lots);
            lotAdapter.notifyDataSetChanged();

            if (lots.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mNoResultsText.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoResultsText.setVisibility(View.GONE);
            }
        }
        mProgressBar.setVisibility(View.GONE);

        //Only update action bar if we now have lots.
        if (hasLots() && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}
