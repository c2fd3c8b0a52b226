/*
 * Shows the catalog groups as tabs over a ViewPager, one CatalogsFragment page per group.
 * createView installs an empty pager adapter and asks the REST service for the groups; onSuccess2
 * receives them, reorders them, maps each group name to its tab index and refreshes the pager. The
 * category to open can come from the "category" argument or a sticky CategoryNameEvent, and
 * selectCategory applies it once groups exist. Page changes record the selected group name, which
 * openSearch, openRefine and catalog taps pass on through the shared SearchParameterManager; a
 * catalog tap stacks a LotsCatalogGridFragment over the list.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.activities.RefineActivity;
import com.tornerex.activities.SearchActivity;
import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.event.banners.CategoryNameEvent;
import com.tornerex.interfaces.CatalogClickHandler;
import com.tornerex.interfaces.NavigationFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.CatalogGroup;
import com.tornerex.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab Layout of categories
 */
public class GroupedCatalogListFragment extends BaseFragment implements CatalogClickHandler, NavigationFragment {

    public static final String TAG = GroupedCatalogListFragment.class.getName();
    /**
     * Static, so it is shared by every instance: while one request is pending no instance starts
     * another. Only onSuccess2 and onError2 set it back to false.
     */
    private static boolean loading = false;
    @BindView(R.id.catalog_pager)
    ViewPager mCatalogPager;
    @BindView(R.id.progress_bar)
    ProgressBar mSpinner;
    @BindView(R.id.tabs)
    TabLayout mTabs;
    private ArrayList<CatalogGroup> catalogGroups;
    private CatalogPagerAdapter pagerAdapter;
    private String category;
    /**
     * Index and name of the last page the pager reported as selected; getItem and onCatalogClick
     * pass both to the fragments they create.
     */
    private Integer selectedPosition = 0;
    private String selectedCategory;
    private Map<String, Integer> categoryPositions = new HashMap<>();

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the stored category; before the groups have loaded selectCategory does
        // nothing.
        selectCategory(category);
    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        //Initialize layout
        final View view = inflater.inflate(R.layout.fragment_grouped_catalog, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            category = getArguments().getString("category");
        }

        // Only re-fetch catalog groups when they aren't previously fetched
        if (catalogGroups == null) {
            // Until the groups arrive the adapter reports zero pages, so the tabs start empty.
            pagerAdapter = new CatalogPagerAdapter(getChildFragmentManager());
            mCatalogPager.setAdapter(pagerAdapter);

            if (!loading) {
                loading = true;
                // The groups come back through onSuccess2 with action get_catalog_groups, which
                // also hides the spinner via setupPager.
                getRestServiceManager().getCatalogGroups();
                showSpinner();
            }
        } else {
            pagerAdapter = new CatalogPagerAdapter(getChildFragmentManager());
            mCatalogPager.setAdapter(pagerAdapter);
            // Keeps up to ten pages on each side of the current one alive instead of destroying
            // them as the user swipes.
            mCatalogPager.setOffscreenPageLimit(10);
            setupPager();
        }
        mTabs.setupWithViewPager(mCatalogPager);
        return view;
    }

    @Override
    public void onSuccess2(UUID requestId, String action, Parcelable result) {
        // Cleared first for every action, so a later createView may fetch again.
        loading = false;
        switch (action) {
            case "get_catalog_groups":
                Bundle bundle = (Bundle) result;
                catalogGroups = bundle.getParcelableArrayList("catalog_groups");

                if (catalogGroups != null && catalogGroups.size() > 0) {
                    // The last group is moved to the front: for groups [A, B, C] the order becomes
                    // [C, A, B], and the map below holds C at 0, A at 1 and B at 2.
                    CatalogGroup catalogGroup = catalogGroups.get(catalogGroups.size() - 1);
                    catalogGroups.remove(catalogGroup);
                    catalogGroups.add(0, catalogGroup);
                }

                categoryPositions.clear();

                for (int i = 0; i < catalogGroups.size(); i++) {
                    categoryPositions.put(catalogGroups.get(i).getName(), i);
                }

                setupPager();
                if (!TextUtils.isEmpty(category)) {
                    selectCategory(category);
                } else {
                    if (catalogGroups != null && catalogGroups.size() > 1) {
                        // With no category given and at least two groups, the pager opens on index
                        // 1, which after the move above is the group that came first in the
                        // response (A in the example).
                        mCatalogPager.setCurrentItem(1);
                    }
                }
                break;
        }
    }

    @Override
    public void onError2(UUID requestId, String action, Parcelable result) {
        loading = false;
        // Clearing the flag before the base handling lets the next createView retry the request.
        super.onError2(requestId, action, result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CategoryNameEvent event) {
        // The subscription is sticky, so an event posted before this fragment subscribed is still
        // delivered, and removing it afterwards stops it being delivered again. The category is
        // kept so onResume or onSuccess2 can apply it when the groups are not loaded yet.
        category = event.getCategoryName();
        selectCategory(category);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearch();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().invalidateOptionsMenu();
                }
                return true;
            case R.id.action_filter:
                // openRefine sends a search request with the current parameters before
                // RefineActivity is started.
                openRefine();
                startActivity(RefineActivity.createIntent(getActivity()));
                return true;
        }
        return false;
    }

    public void openRefine() {
        // Unlike openSearch, navigation_category is added even when selectedCategory is null or
        // empty, for example when no page has been selected yet.
        SearchParameterManager.getInstance().addParameter("navigation_category", selectedCategory);
        restServiceManager.getSearchResults(SearchParameterManager.getInstance().takeParameters());
    }

    public void openSearch() {
        Intent intent = SearchActivity.createIntent(getActivity());
        if (!TextUtils.isEmpty(selectedCategory)) {
            SearchParameterManager.getInstance().addParameter("navigation_category", selectedCategory);
        }
        startActivity(intent);
    }

    private void setupPager() {
        // Every call registers one more listener on the same pager, since none is removed.
        mCatalogPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // ViewPager reports a page here only when the current item changes, so the first
                // page shown at index 0 leaves selectedCategory null until the user moves.
                selectedPosition = position;
                selectedCategory = catalogGroups.get(position).getName();
                SearchParameterManager.getInstance().destroy();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        // With getItemPosition returning POSITION_NONE, this makes the pager rebuild all its pages
        // against the current group list.
        pagerAdapter.notifyDataSetChanged();
        hideSpinner();
    }

    private void showSpinner() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        mSpinner.setVisibility(View.GONE);
    }

    public void selectCategory(String category) {
        if (!TextUtils.isEmpty(category) && catalogGroups != null && categoryPositions != null) {
            // The lookup key is upper-cased in the default locale, so it matches only group names
            // stored in upper case: "rings" becomes "RINGS" and finds a group named RINGS but not
            // one named Rings.
            Integer position = categoryPositions.get(category.toUpperCase(Locale.getDefault()));
            if (position != null && position >= 0) {
                mCatalogPager.setCurrentItem(position);
            } else {
                // An unknown category only logs an exception; the current tab stays as it is.
                AnalyticsUtil.logException(new Exception("Category is " + category));
            }
        }
    }

    /**
     * Get the current title of the result set
     */
    @Override
    public String getTitle(final Context context) {
        return context.getString(R.string.browse_fragment_title);
    }

    /**
     * Whether the tab is visible in the nav bar or not
     */
    @Override
    public boolean isTabVisible() {
        return false;
    }

    /**
     * Whether the fragment is refreshable or not
     */
    @Override
    public boolean isRefreshable() {
        return true;
    }

    /**
     * Whether the fragment is scrollable or not
     */
    @Override
    public boolean isScrollable() {
        return true;
    }

    /**
     * Whether the fragment allows back navigation
     */
    @Override
    public boolean isBackEnabled() {
        return false;
    }

    private class CatalogPagerAdapter extends FragmentPagerAdapter implements CatalogClickHandler.CatalogListClickHandler {

        public CatalogPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // getCount is 0 while catalogGroups is null, so the pager does not ask for a page
            // then.
            CatalogsFragment fragment = null;
            if (catalogGroups != null) {
                CatalogGroup catalogGroup = catalogGroups.get(position);
                // selectedCategory and selectedPosition are passed as they are when the page is
                // created and are not updated later.
                fragment = CatalogsFragment.newInstance(catalogGroup, selectedCategory, selectedPosition);
                fragment.setClickHandler(this);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            String title = "";
            if (catalogGroups != null) {
                CatalogGroup catalogGroup = catalogGroups.get(position);
                title = catalogGroup.getName();
            } else {
                // Without groups the tab gets an empty title and the case is reported to
                // analytics.
                AnalyticsUtil.reportException(new RuntimeException("No title for catalog"));
            }
            return title;
        }

        @Override
        public int getCount() {
            return catalogGroups != null ? catalogGroups.size() : 0;
        }

        @Override
        public void onCatalogClick(@NonNull String catalogId, @NonNull String catalogKey, @NonNull String catalogTitle, String analyticsSource) {
            // The shared search parameters are destroyed and then given this catalog's id and
            // title before its lots open; the analyticsSource argument is not used.
            SearchParameterManager.getInstance().destroy();
            SearchParameterManager.getInstance().addCatalogParameter("catalog_id", catalogId, catalogTitle);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // The lots fragment is added on top of catalog_container through this fragment's own
            // FragmentManager, not the child manager that holds the pages, so the grouped list
            // stays underneath.
            transaction.add(R.id.catalog_container, LotsCatalogGridFragment.newInstance(catalogId, catalogTitle, selectedCategory, selectedPosition), LotsCatalogGridFragment.CLASS_NAME);
            // The back stack entry lets Back remove the lots fragment and show the list again.
            transaction.addToBackStack(LotsCatalogGridFragment.CLASS_NAME);
            transaction.commit();
        }
    }
}
