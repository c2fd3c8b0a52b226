/*
 * Walks the app from home's browse tab into search, search results and the refine screens, and
 * checks what those screens show. Activities are not chained for the test. Each step waits for the
 * Intent an activity started, then builds the next activity from that Intent. Screens that return
 * a result go through startedForResult and returnResult, which pause the caller, record it as the
 * calling activity and later deliver the result and resume it. The home and refine controllers are
 * kept in fields so later steps can stop home or hand results back to refine. Views are read
 * through texts, row and find, which walk the view tree recursively, and waitUntil covers content
 * that loads asynchronously.
 */
package com.tornerex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerex.AppTestBase;
import com.tornerex.activities.BrandSelectionActivity;
import com.tornerex.activities.CatalogSearchResultsActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RefineActivity;
import com.tornerex.activities.RefineDetailActivity;
import com.tornerex.activities.SearchActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.jewelry.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search from the browse tab, its results, and refining them by facets and brand. */
public class SearchTest extends AppTestBase {

    /**
     * Runs before every test, so counts such as "4 items" or "6 items" are measured against an
     * empty set of search parameters rather than one left by an earlier test.
     */
    @Before
    public void freshSearch() {
        // the search parameters live as long as the process; a new test is a new start
        SearchParameterManager.getInstance().destroy();
    }

    @Test
    public void typingShowsSuggestionsInsteadOfPopularTerms() {
        // Each openSearch call goes through browse(), so every search test signs in and passes
        // through the splash screen again.
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.suggestion_list);
        // The list fills asynchronously, so the test first waits for any rows and only then
        // compares the exact order of the four popular terms.
        waitUntil("popular terms", () -> !texts(list, R.id.suggestion_item_title).isEmpty());
        assertEquals(Arrays.asList("gold", "earrings", "ring", "watch"), texts(list, R.id.suggestion_item_title));

        // Passing false changes only the text, which makes the list switch to suggestions without
        // submitting the query.
        searchView(search).setQuery("gol", false);
        // Each suggestion title here is a lot title followed by its category, for example "Rose
        // Gold Chain" plus "Necklaces".
        List<String> suggestions = Arrays.asList("Gold Hoop Earrings Earrings", "Rose Gold Chain Necklaces");
        waitUntil("suggestions", () -> texts(list, R.id.suggestion_item_title).equals(suggestions));

        // row climbs from the title TextView to the RecyclerView child, so the click reaches the
        // row's own listener.
        row(list, R.id.suggestion_item_title, "Rose Gold Chain Necklaces").performClick();
        Intent results = waitForStarted(CatalogSearchResultsActivity.class);
        // Only the lot-title part of the tapped suggestion becomes the query: "Rose Gold Chain
        // Necklaces" yields "Rose Gold Chain".
        assertEquals("Rose Gold Chain", results.getStringExtra("query"));
        assertEquals(Arrays.asList("Rose Gold Chain"), lotTitles(results(results).get()));
    }

    @Test
    public void emptyQueryShowsPopularTermsAgain() {
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.suggestion_list);
        // "pearl" is typed without submitting, so the list holds suggestions until the text is
        // cleared.
        searchView(search).setQuery("pearl", false);
        waitUntil("suggestions", () -> texts(list, R.id.suggestion_item_title).contains("Pearl Stud Earrings Earrings"));

        // Setting an empty query with submit false must bring back the popular terms that the
        // first test lists.
        searchView(search).setQuery("", false);
        waitUntil("popular terms", () -> texts(list, R.id.suggestion_item_title).contains("earrings"));
    }

    @Test
    public void submittedQueryShowsMatchingLotsAndIsKeptAsRecentSearch() throws Exception {
        // submit passes true to setQuery, which starts CatalogSearchResultsActivity; the
        // controller is built from the Intent that this starts.
        CatalogSearchResultsActivity results = submit("ring").get();
        assertEquals("ring", results.getTitle().toString());
        // The order is fixed, and each title contains "ring", including the two whose titles
        // contain "Earrings".
        assertEquals(Arrays.asList("Gold Hoop Earrings", "Pearl Stud Earrings", "Sapphire Halo Ring", "Silver Band Ring"),
                lotTitles(results));
        // The filter action appears only when there are lots to refine; the no-results test below
        // expects it hidden.
        assertTrue(menuItem(results, R.id.action_filter).isVisible());
        // The state text must contain a _searches array holding exactly the one submitted query.
        assertTrue(control("state").contains("\"_searches\":[\"ring\"]"));
    }

    @Test
    public void queryWithoutMatchesShowsNoResultsText() {
        CatalogSearchResultsActivity results = submit("tiara").get();
        TextView none = results.findViewById(R.id.no_results_found_id);
        waitUntil("no results", () -> none.getVisibility() == View.VISIBLE);
        // With no matches the list is GONE, not just empty, while the no-results text takes its
        // place.
        assertEquals(View.GONE, results.findViewById(android.R.id.list).getVisibility());
        assertFalse(menuItem(results, R.id.action_filter).isVisible());
    }

    @Test
    public void refiningResultsByAFacetValueNarrowsThem() {
        ActivityController<CatalogSearchResultsActivity> results = submit("ring");
        // The returned titles are discarded. The call is only a wait, so the lots are loaded
        // before the filter action is tapped.
        lotTitles(results.get());
        tapMenu(results.get(), R.id.action_filter);
        // RefineActivity is started for a result from the results screen, so the results
        // controller is paused here and resumed by returnResult at the end.
        ActivityController<RefineActivity> refine = startedForResult(results, RefineActivity.class);
        View refineView = refine.get().getWindow().getDecorView();
        waitUntil("facets", () -> texts(refineView, R.id.refine_item_title).equals(Arrays.asList("Metal", "Brand")));
        // "4 items" matches the four lots that the "ring" query returned.
        assertEquals("4 items", ((TextView) refine.get().findViewById(R.id.refine_state)).getText().toString());

        row(refineView, R.id.refine_item_title, "Metal").performClick();
        RefineDetailActivity detail = startedForResult(refine, RefineDetailActivity.class).get();
        View detailView = detail.getWindow().getDecorView();
        assertEquals(Arrays.asList("Gold", "Silver"), texts(detailView, R.id.refine_detail_item_name));
        // Picking a value finishes the detail screen with its result; returnResult asserts it is
        // finishing before handing the result back.
        row(detailView, R.id.refine_detail_item_name, "Silver").performClick();
        returnResult(refine, detail);
        waitUntil("filter shown", () -> texts(refineView, R.id.refine_item_value).equals(Arrays.asList("Silver")));
        // The count falls from 4 to 2: only two of the four ring lots match Silver.
        assertEquals("2 items", ((TextView) refine.get().findViewById(R.id.refine_state)).getText().toString());

        // Apply finishes refine with its result, and that result is then delivered to the results
        // screen, which reloads.
        tapMenu(refine.get(), R.id.action_apply);
        returnResult(results, refine.get());
        View resultsView = results.get().getWindow().getDecorView();
        // The two lots that remain are the same two that made the "2 items" count on the refine
        // screen.
        waitUntil("refined results", () -> texts(resultsView, R.id.lot_title).equals(
                Arrays.asList("Pearl Stud Earrings", "Silver Band Ring")));
        // The current refine options list both the query and the chosen facet value; containsAll
        // ignores their order and any other entries.
        waitUntil("options", () -> texts(resultsView, R.id.current_refine_option).containsAll(Arrays.asList("ring", "Silver")));
    }

    @Test
    public void brandChosenFromTheListRefinesBrowseAndOpensResults() {
        BrandSelectionActivity brands = openBrandSelection();
        AutoCompleteTextView field = brands.mBrandSearchField;
        // The field gets focus first, because an AutoCompleteTextView shows its dropdown only
        // while focused.
        field.requestFocus();
        field.setText("lu");
        // Filtering is asynchronous, so the test waits for the popup to show and for the adapter
        // to narrow to exactly one brand for "lu".
        waitUntil("brand list", () -> field.isPopupShowing() && field.getAdapter().getCount() == 1);
        // The dropdown is the most recent ListPopupWindow that Robolectric recorded, and its
        // ListView holds the brand rows.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitUntil("brand row", () -> texts(list, R.id.refine_detail_item_name).equals(Arrays.asList("Lumen")));
        // Clicking position 0 selects the only brand left, which must refine the same way as
        // typing it does in the next test.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertRefinedByLumen(brands);
    }

    @Test
    public void typedBrandRefinesByTheTypedText() {
        BrandSelectionActivity brands = openBrandSelection();
        brands.mBrandSearchField.setText("Lumen");
        // IME_ACTION_DONE submits the typed text as the brand without choosing a row from the
        // dropdown.
        brands.mBrandSearchField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertRefinedByLumen(brands);
    }

    @Test
    public void clearingTheLastFilterSearchesAgainAndHidesApply() {
        BrandSelectionActivity brands = openBrandSelection();
        brands.mBrandSearchField.setText("Lumen");
        brands.mBrandSearchField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // refine was set by openBrandSelection, so the brand result goes back to that
        // RefineActivity.
        returnResult(refine, brands);
        View refineView = refine.get().getWindow().getDecorView();
        waitUntil("filter shown", () -> texts(refineView, R.id.refine_item_value).equals(Arrays.asList("Lumen")));
        assertTrue(menuItem(refine.get(), R.id.action_apply).isVisible());

        refineView.findViewById(R.id.clear).performClick();
        waitUntil("filter cleared", () -> texts(refineView, R.id.refine_item_value).isEmpty());
        // With the last filter cleared, the count goes back from 3 to the unfiltered browse total
        // of 6.
        assertEquals("6 items", ((TextView) refine.get().findViewById(R.id.refine_state)).getText().toString());
        // Apply is hidden once no filter is set, after the fresh search finishes.
        waitUntil("apply hidden", () -> !menuItem(refine.get(), R.id.action_apply).isVisible());
    }

    @Test
    public void refiningAnOpenCatalogSearchesWithinIt() {
        NavigationActivity home = browse();
        View catalogs = home.findViewById(R.id.catalog_pager);
        waitUntil("catalogs", () -> texts(catalogs, R.id.catalog_name).contains("Rings"));
        row(catalogs, R.id.catalog_name, "Rings").performClick();
        // Inside an open catalog, the catalog filter action replaces the general filter action.
        waitUntil("catalog refine", () -> menuItem(home, R.id.action_filter_catalog).isVisible());
        assertFalse(menuItem(home, R.id.action_filter).isVisible());

        tapMenu(home, R.id.action_filter_catalog);
        RefineActivity refine = leaveHome(RefineActivity.class);
        TextView state = refine.findViewById(R.id.refine_state);
        // The count comes from the catalog's own lots, 2, rather than the browse total of 6.
        waitUntil("the catalog's facets", () -> "2 items".equals(state.getText().toString()));
        assertEquals("Rings", refine.getTitle().toString());
    }

    // The way there: the app's start, home's browse tab, and its menu

    private ActivityController<NavigationActivity> home;
    /**
     * Set only by openBrandSelection; assertRefinedByLumen and the clearing test return brand
     * results through it.
     */
    private ActivityController<RefineActivity> refine;

    /** Signed in, on home's browse tab once its catalog groups are shown. */
    private NavigationActivity browse() {
        signIn("ann@example.com", "secret123");
        // The splash screen decides where a signed-in user goes, and home is built from the Intent
        // it started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(NavigationActivity.class)).setup();
        home.get().findViewById(R.id.btn_browse_catalogs).performClick();
        // Home is ready for menu taps once the tab layout has at least one catalog-group tab.
        waitUntil("catalog groups", () -> ((TabLayout) home.get().findViewById(R.id.tabs)).getTabCount() > 0);
        return home.get();
    }

    private <T extends Activity> T leaveHome(Class<T> next) {
        // The Intent is captured before home is paused and stopped, the same order as when the
        // next screen covers home.
        Intent intent = waitForStarted(next);
        home.pause().stop();
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private SearchActivity openSearch() {
        tapMenu(browse(), R.id.action_search);
        return leaveHome(SearchActivity.class);
    }

    private ActivityController<CatalogSearchResultsActivity> submit(String query) {
        // setQuery with true submits the query, and the results screen is built from the Intent
        // this starts.
        searchView(openSearch()).setQuery(query, true);
        return results(waitForStarted(CatalogSearchResultsActivity.class));
    }

    /** Browse tab, refine, then the free-form Brand facet. */
    private BrandSelectionActivity openBrandSelection() {
        tapMenu(browse(), R.id.action_filter);
        // Refine is kept as a controller, not as a started-for-result screen of home, because
        // later steps must resume it and hand it results.
        refine = Robolectric.buildActivity(RefineActivity.class, waitForStarted(RefineActivity.class)).setup();
        home.pause().stop();
        View refineView = refine.get().getWindow().getDecorView();
        waitUntil("facets", () -> texts(refineView, R.id.refine_item_title).contains("Brand"));
        row(refineView, R.id.refine_item_title, "Brand").performClick();
        // The Brand facet opens BrandSelectionActivity rather than RefineDetailActivity, and
        // refine is paused and recorded as its caller.
        return startedForResult(refine, BrandSelectionActivity.class).get();
    }

    private void assertRefinedByLumen(BrandSelectionActivity brands) {
        // Delivers the brand chosen in either brand test to refine, which must then show it as the
        // only value.
        returnResult(refine, brands);
        View refineView = refine.get().getWindow().getDecorView();
        waitUntil("brand filter", () -> texts(refineView, R.id.refine_item_value).equals(Arrays.asList("Lumen")));
        // One brand narrows the six browse lots to 3.
        assertEquals("3 items", ((TextView) refine.get().findViewById(R.id.refine_state)).getText().toString());
        tapMenu(refine.get(), R.id.action_apply);
        // Refine was opened from browse, not for a result, so apply starts the results screen
        // directly instead of returning a result.
        CatalogSearchResultsActivity results = results(waitForStarted(CatalogSearchResultsActivity.class)).get();
        // The three lots of that brand include "Rose Gold Chain", which the "ring" query did not
        // return.
        assertEquals(Arrays.asList("Pearl Stud Earrings", "Silver Band Ring", "Rose Gold Chain"), lotTitles(results));
    }

    private ActivityController<CatalogSearchResultsActivity> results(Intent intent) {
        return Robolectric.buildActivity(CatalogSearchResultsActivity.class, intent).setup();
    }

    /**
     * Waits until at least one title is shown, so it fits only screens that are expected to list
     * lots.
     */
    private List<String> lotTitles(CatalogSearchResultsActivity results) {
        View root = results.getWindow().getDecorView();
        waitUntil("lots shown", () -> !texts(root, R.id.lot_title).isEmpty());
        return texts(root, R.id.lot_title);
    }

    /** Starts what the caller started for a result, as the system would: the caller paused and known. */
    private <T extends Activity> ActivityController<T> startedForResult(ActivityController<?> caller, Class<T> type) {
        Intent intent = waitForStarted(type);
        // The caller is paused before the new activity is set up, as when one activity covers
        // another.
        caller.pause();
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        // Recording the caller as the calling activity is what lets the started screen return a
        // result to it.
        shadowOf(started.get()).setCallingActivity(caller.get().getComponentName());
        return started;
    }

    /** Hands a finished activity's result back to its caller, which then resumes. */
    private void returnResult(ActivityController<? extends Activity> caller, Activity finished) {
        // A result exists only once the activity has finished, so this fails early if the screen
        // did not finish itself.
        assertTrue(finished.isFinishing());
        // The finished activity's own Intent identifies which request the result answers; its
        // result code and data follow.
        shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Resuming after delivery runs the caller's onResume after it has seen the result.
        caller.resume();
    }

    /** Taps a toolbar action, which must be shown. */
    private static void tapMenu(Activity activity, int id) {
        // The visibility check makes a test fail on a hidden action instead of triggering it
        // anyway.
        assertTrue(menuItem(activity, id).isVisible());
        shadowOf(activity).clickMenuItem(id);
    }

    private static SearchView searchView(Activity activity) {
        // The search field is the action view of the toolbar's search item, not a view in the
        // layout.
        return (SearchView) menuItem(activity, R.id.action_search).getActionView();
    }

    private static android.view.MenuItem menuItem(Activity activity, int id) {
        // All menu lookups use the action_toolbar's menu; findItem returns null for an id that is
        // not in it.
        return ((Toolbar) activity.findViewById(R.id.action_toolbar)).getMenu().findItem(id);
    }

    /** Texts of the shown TextViews with this id under the view. */
    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        // isShown is false for views that are hidden themselves or under a hidden ancestor, so
        // off-screen pages and gone rows are left out.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        // The recursion is depth-first in child order, so the list follows layout order;
        // comparisons with equals depend on that order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    /** The list row holding the TextView with this id and text. */
    private static View row(View view, int id, String text) {
        // The text must exist and sit inside a RecyclerView row, because the loop climbs until a
        // parent is a RecyclerView.
        View found = find(view, id, text);
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View find(View view, int id, String text) {
        // Unlike texts, this does not check isShown, and it returns the first match in depth-first
        // order, or null if none exists.
        if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
