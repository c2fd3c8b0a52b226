/*
 * Tests of browsing from a signed-in home screen: the catalog groups of the Browse tab, a
 * catalog's lot grid opened from the tab or directly by intent, and the lot pager built from a
 * tapped card. Each test waits with waitUntil on views looked up anew in every poll, since lists
 * and pager pages appear only after the server's answers are delivered.
 */
package com.tornerex.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tornerex.activities.CatalogActivity;
import com.tornerex.activities.LotListPagerActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.jewelry.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowseTest extends BrowseTestBase {

    @Test
    public void browseTabShowsCatalogGroups() {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        tab(home, R.id.btn_browse_catalogs).performClick();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // catalogList is looked up in every poll because it stays null until the catalog pager has
        // laid out its current page.
        waitUntil("catalog groups", () -> tabs.getTabCount() == 2 && catalogList(home) != null
                && catalogList(home).getAdapter().getItemCount() == 3);
        assertEquals("Watches", tabs.getTabAt(0).getText().toString());
        // The second group is the selected one, although the first tab is Watches.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(text(catalogList(home).getChildAt(0), R.id.catalog_name).startsWith("Earring Hour"));
    }

    @Test
    public void catalogShowsItsLots() {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        RecyclerView grid = openEarrings(home);
        assertEquals(3, grid.getAdapter().getItemCount()); // the reminder notice and the two open lots
        assertEquals("Gold Hoop Earrings", text(grid.getChildAt(1), R.id.lot_title));
        assertEquals("Pearl Stud Earrings", text(grid.getChildAt(2), R.id.lot_title));
    }

    @Test
    public void catalogFromAPushShowsItsLots() {
        startHome("ann@example.com", "secret123");
        // as PushNotificationHandler opens a push's catalog_id
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class,
                CatalogActivity.createIntent(app, "13", "Necklaces", null, null, null)).setup().get();
        RecyclerView grid = catalog.findViewById(android.R.id.list);
        // As in the Earrings grid, child 0 comes before the lots, so the lot titles are read from
        // children 1 and 2.
        waitUntil("the catalog's lots", () -> grid.getChildCount() == 3);
        assertEquals("Necklaces", catalog.getTitle().toString());
        assertEquals("Diamond Pendant Necklace", text(grid.getChildAt(1), R.id.lot_title));
        assertEquals("Rose Gold Chain", text(grid.getChildAt(2), R.id.lot_title));
    }

    @Test
    public void lotPagerPagesThroughTheCatalogsLots() {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        // Child 2 is the second lot, Pearl Stud Earrings, so the pager opens on it and page 0
        // holds the lot before it.
        openEarrings(home).getChildAt(2).findViewById(R.id.lot_card_view).performClick();
        LotListPagerActivity pager = Robolectric.buildActivity(LotListPagerActivity.class,
                waitForStarted(LotListPagerActivity.class)).setup().get();
        ViewPager pages = pager.findViewById(R.id.lot_list_pager);
        waitUntil("the tapped lot", () -> "Pearl Stud Earrings".equals(shownTitle(pages)));
        // each page shows its own seller's other lots: Lumen has four open lots, Aurum three
        waitUntil("Lumen's lots", () -> sellerLotCount(pages) == 4);
        // false jumps without smooth scrolling, so the page changes at once.
        pages.setCurrentItem(0, false);
        waitUntil("the previous lot", () -> "Gold Hoop Earrings".equals(shownTitle(pages)));
        waitUntil("Aurum's lots", () -> sellerLotCount(pages) == 3);
    }

    private static int sellerLotCount(ViewPager pages) {
        RecyclerView.Adapter lots = ((RecyclerView) currentPage(pages).findViewById(R.id.store_front_list)).getAdapter();
        // Counts 0 while the list has no adapter yet, so waitUntil keeps polling instead of
        // failing on null.
        return lots == null ? 0 : lots.getItemCount();
    }

    /** The lot title on the pager's current page. */
    private static String shownTitle(ViewPager pages) {
        View page = currentPage(pages);
        // Null until the current page is laid out; the equals check in the caller treats that as
        // not yet shown.
        return page == null ? null : text(page, R.id.lot_details_lot_title);
    }
}
