/*
 * Shared steps for the browse tests, all run on a tall screen: signing in and following the
 * launcher start to NavigationActivity, finding the bar's tab buttons, pager pages and lists,
 * opening the Earrings catalog or the Reminders tab, and reading the server's recorded state. The
 * view helpers return null while a page or fragment is not there yet, so they can be polled inside
 * waitUntil conditions. The state helpers fetch the whole state as JSON through control("state")
 * and pick out one named list.
 */
package com.tornerex.browse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.AppTestBase;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.fragments.LotsCatalogGridFragment;
import com.tornerex.jewelry.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The way in for this package's tests: a signed-in start from the launcher to the home screen. A tall screen lays
 * out whole grids.
 */
@Config(qualifiers = "h1200dp")
abstract class BrowseTestBase extends AppTestBase {

    /**
     * A new process starts with no catalog-group fetch in flight: an earlier test's home screen may have left its
     * static flag set, its answer never delivered.
     */
    @Before
    public void noCatalogFetchInFlight() {
        // JUnit runs superclass @Before methods first, so this runs after AppTestBase's setup,
        // every test.
        ReflectionHelpers.setStaticField(GroupedCatalogListFragment.class, "loading", false);
    }

    /** Signs the user in and starts the app from its launcher up to the home screen. */
    NavigationActivity startHome(String email, String password) {
        // Signing in before the splash makes it find a session; waitForStarted then asserts that
        // it opens NavigationActivity.
        signIn(email, password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(NavigationActivity.class, waitForStarted(NavigationActivity.class)).setup().get();
    }

    /** A tab button of the home screen's navigation bar (the Reminders tab's empty state has a button of the same id). */
    static RadioButton tab(NavigationActivity home, int id) {
        // findViewById returns the first match, so the search starts at the bar's layout
        // (btn_live_now's parent) rather than the whole window.
        return ((View) home.findViewById(R.id.btn_live_now).getParent()).findViewById(id);
    }

    static String text(View parent, int id) {
        // The id must name a TextView under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The pager's current page (its layout params keep each page's position). */
    static View currentPage(ViewPager pager) {
        // A ViewPager keeps off-screen pages as children too, so the current one is picked out by
        // position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Decor children such as a tab strip are not pages and are skipped.
            if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor
                    && ReflectionHelpers.getField(page.getLayoutParams(), "position").equals(pager.getCurrentItem())) {
                return page;
            }
        }
        // Null until the pager has laid out its current page.
        return null;
    }

    /** Opens the Browse tab and taps the first catalog of the selected group, Earrings; returns its lot grid, loaded. */
    RecyclerView openEarrings(NavigationActivity home) {
        tab(home, R.id.btn_browse_catalogs).performClick();
        // Checking the first catalog's name makes sure the click below lands on Earrings.
        waitUntil("catalogs", () -> catalogList(home) != null && catalogList(home).getChildCount() > 0
                && text(catalogList(home).getChildAt(0), R.id.catalog_name).startsWith("Earring"));
        catalogList(home).getChildAt(0).performClick();
        // Three children: the reminder notice and the two open lots.
        waitUntil("the catalog's lots", () -> lotGrid(home) != null && lotGrid(home).getChildCount() == 3);
        return lotGrid(home);
    }

    static RecyclerView lotGrid(NavigationActivity home) {
        // Found by its tag; null until the fragment is added, or while it has no view.
        Fragment grid = home.getSupportFragmentManager().findFragmentByTag(LotsCatalogGridFragment.CLASS_NAME);
        return grid == null || grid.getView() == null ? null : grid.getView().findViewById(android.R.id.list);
    }

    /** The catalog list of the selected group's page. */
    static RecyclerView catalogList(NavigationActivity home) {
        View page = currentPage(home.findViewById(R.id.catalog_pager));
        return page == null ? null : page.findViewById(android.R.id.list);
    }

    /** Opens the Reminders tab; returns its grid. */
    RecyclerView openRemindersTab(NavigationActivity home) {
        tab(home, R.id.btn_reminders).performClick();
        RecyclerView[] grid = new RecyclerView[1];
        // R.id.pager is the home screen's pager, not catalog_pager; its current page holds the
        // Reminders grid after the tap.
        waitUntil("the reminders tab", () -> currentPage(home.findViewById(R.id.pager)) != null
                && (grid[0] = currentPage(home.findViewById(R.id.pager)).findViewById(android.R.id.list)) != null);
        return grid[0];
    }

    /** A list of the stand-in's state, e.g. "invoices". */
    static List<JsonObject> stateList(String name) throws Exception {
        List<JsonObject> items = new ArrayList<>();
        // Every call fetches the whole state anew, so two calls may see different states.
        for (JsonElement e : new JsonParser().parse(control("state")).getAsJsonObject().getAsJsonArray(name)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    /** The stand-in's alerts of a user, in the order they were set. */
    static List<JsonObject> alerts(String userId) throws Exception {
        List<JsonObject> alerts = new ArrayList<>();
        for (JsonObject a : stateList("alerts")) {
            // Ids are compared as strings, so a numeric JSON id such as 101 matches "101".
            if (userId.equals(a.get("user_id").getAsString())) {
                alerts.add(a);
            }
        }
        return alerts;
    }
    /** The lot ids of a user's alerts at the stand-in. */
    static List<String> alertedLots(String userId) throws Exception {
        List<String> lots = new ArrayList<>();
        for (JsonObject a : alerts(userId)) {
            // Keeps the alerts' order, so the first id is the first alert set.
            lots.add(a.get("lot_id").getAsString());
        }
        return lots;
    }
}
