/*
 * Shows a search box with a list of suggestions, then hands the chosen query to the results
 * screen. It requests popular searches when the screen opens and again whenever the query text is
 * cleared. While the user types, it requests suggestions scoped by the stored catalog id or
 * navigation category. Both responses arrive as event-bus events on the main thread and refill the
 * adapter. suggestionTerms keeps the plain query string for each row in the same order, so a click
 * at position n searches suggestionTerms.get(n). A search, typed or picked, adds the query to the
 * shared search parameters, fires the results request, starts the results activity and finishes
 * this one.
 */
package com.tornerex.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.adapters.SuggestionListAdapter;
import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.event.search.KillSearchEvent;
import com.tornerex.jewelry.R;
import com.tornerex.models.SearchPopularTerms;
import com.tornerex.models.SearchSuggestedTerms;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.KeyboardUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseNavDrawerActivity implements SuggestionListAdapter.SuggestionListAdapterListener {

    @BindView(R.id.suggestion_list)
    RecyclerView mSuggestionList;

    /**
     * Holds the styled row texts; this activity is its click listener.
     */
    private SuggestionListAdapter suggestionAdapter;

    /**
     * Plain query strings, one per adapter row at the same index; null until the first response.
     * For popular terms each entry equals its row text; for suggestions it is the label only,
     * without the gray detail.
     */
    private List<String> suggestionTerms;

    /**
     * The context must be an Activity, since it is cast to one so that its options menu can be
     * invalidated before the intent is returned.
     */
    public static Intent createIntent(Context context) {
        ((Activity) context).invalidateOptionsMenu();
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.SearchActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        mSuggestionList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mSuggestionList.setLayoutManager(linearLayoutManager);

        suggestionAdapter = new SuggestionListAdapter(this);
        mSuggestionList.setAdapter(suggestionAdapter);

        // Fills the list with popular searches before anything is typed; processPopularSearches
        // handles the response.
        restServiceManager.getPopularSearches();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search view is set up only when the default language is English; otherwise the
        // search item is hidden and the list keeps the popular searches requested in onCreate.
        boolean isEnglishLanguage = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem menuItem = menu.findItem(R.id.action_search);

        if (isEnglishLanguage) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            // When the field gains focus, the keyboard is shown 200 ms later; requestFocus just
            // below triggers this on open.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, boolean hasFocus) {
                    if (hasFocus) {
                        // To make sure that keyboard is opened
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(view);
                            }
                        }, 200);
                    }
                }
            });
            searchView.requestFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Both values are read once, when the menu creates this listener, so suggestion
                // requests keep using them even if the shared parameters change later.
                private String navigationCategory = SearchParameterManager.getInstance().getParameter("navigation_category");
                private String catalogId = SearchParameterManager.getInstance().getParameter("catalog_id");
                @Override
                public boolean onQueryTextSubmit(String s) {
                    if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
                        setTitle(s);
                    }
                    startSearch(s, "search_typing");
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        HashMap<String, String> searchParameters = new HashMap<>();
                        searchParameters.put("q", s);
                        if (!TextUtils.isEmpty(catalogId)) {
                            searchParameters.put("catalog_id", catalogId);
                        } else if (!TextUtils.isEmpty(navigationCategory)) {
                            searchParameters.put("category", navigationCategory.toLowerCase(Locale.getDefault()));
                        }
                        restServiceManager.getSearchSuggestions(searchParameters);
                    } else {
                        restServiceManager.getPopularSearches();
                    }
                    return false;
                }
            });
        } else {
            menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes this screen when a KillSearchEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killSearchActivity(KillSearchEvent searchEvent) {
        finish();
    }

    /**
     * Recent user searches come first, then popular terms, and either list may be null and is
     * skipped: recent [a] with popular [b, c] gives rows a, b, c. suggestionTerms is replaced by
     * this new list, so it matches the rows exactly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processPopularSearches(SearchPopularTerms searchTerms) {
        List<String> popularSearches = new ArrayList<>();
        if (searchTerms.getRecentUserSearches() != null) {
            popularSearches.addAll(searchTerms.getRecentUserSearches());
        }

        if (searchTerms.getRecentPopularTerms() != null) {
            popularSearches.addAll(searchTerms.getRecentPopularTerms());
        }

        suggestionTerms = popularSearches;

        List<SpannableString> suggestionList = new ArrayList<>();
        for (String suggestion : popularSearches) {
            suggestionList.add(new SpannableString(suggestion));
        }

        suggestionAdapter.setSuggestions(suggestionList);
        suggestionAdapter.notifyDataSetChanged();
        mSuggestionList.setVisibility(View.VISIBLE);
    }

    /**
     * suggestionTerms is cleared in place, or created, and refilled with one label per row. Row
     * text is the label, plus a space and the detail when the detail is non-empty, and the span
     * grays out everything from the end of the label onward. For example, label "ring" with detail
     * "in Gold" gives "ring in Gold", with indices 4 to 12 in gray.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSuggestedSearches(ArrayList<SearchSuggestedTerms> searchTerms) {
        List<SpannableString> suggestionList = new ArrayList<>();
        if (suggestionTerms != null) {
            suggestionTerms.clear();
        } else {
            suggestionTerms = new ArrayList<>();
        }
        for (SearchSuggestedTerms suggestion : searchTerms) {
            String title = suggestion.getLabel();
            String footer = suggestion.getDetail();

            String output = title;
            if (!TextUtils.isEmpty(footer)) {
                output += " " + footer;
            }

            SpannableString spannableString = new SpannableString(output);
            if (!TextUtils.isEmpty(footer)) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                                R.color.gray)), title.length(), output.length(),
                        0);
            }
            suggestionList.add(spannableString);
            suggestionTerms.add(title);
        }
        suggestionAdapter.setSuggestions(suggestionList);
        suggestionAdapter.notifyDataSetChanged();
        mSuggestionList.setVisibility(View.VISIBLE);
    }

    /**
     * Any failed request hides the suggestion list after the base class has handled the error.
     */
    @Override
    public void onError2(@NonNull UUID requestId, @NonNull String request, @Nullable Parcelable data) {
        super.onError2(requestId, request, data);
        mSuggestionList.setVisibility(View.GONE);
    }

    /**
     * If the clicked row's text contains the "in all categories" string, the catalog, category and
     * navigation-category parameters are removed so the search is not scoped. The query sent is
     * suggestionTerms at the same position, i.e. the label without the detail.
     */
    @Override
    public void onSuggestionClick(int position) {
        List<SpannableString> suggestions = suggestionAdapter.getSuggestions();
        SpannableString suggestion;
        if (suggestions != null) {
            suggestion = suggestions.get(position);
            if (suggestion != null && suggestion.toString().contains(getString(R.string.in_all_categories))) {
                SearchParameterManager.getInstance().removeParameter("catalog_id");
                SearchParameterManager.getInstance().removeParameter("category");
                SearchParameterManager.getInstance().removeParameter("navigation_category");
            }
        }
        startSearch(suggestionTerms.get(position), "search_suggestion");
    }

    /**
     * The query must be added before takeParameters is called, so that the results request
     * includes it. The origin goes in an extra whose key comes from a string resource. Finishing
     * afterwards removes the search screen from the back stack.
     */
    private void startSearch(String query, String origin) {
        Intent intent = new Intent(this, CatalogSearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra("query", query);
        intent.putExtra(getString(R.string.search_origin), origin);
        SearchParameterManager.getInstance().addParameter("query", query);
        AnalyticsUtil.logSuggestedSearch(query, origin);
        restServiceManager.getSearchResults(SearchParameterManager.getInstance().takeParameters());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean showInvoiceMenu() {
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.SearchActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.SearchActivity");
        super.onStart();
    }
}
