/*
 * Tests the reminder feature through the browse screens, using the helpers inherited from
 * BrowseTestBase. Each test signs in and sets or reads reminders from one place: a catalog card,
 * the lot detail pager, or the Reminders tab. It waits for the shown text to change, then checks
 * the stored alerts of user 101 through alerts and alertedLots. The same reminder state shows in
 * the grid, the pager and the tab. The last test depends on the Reminders tab refreshing after the
 * pager is left, even though the tab was loaded earlier.
 */
package com.tornerex.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornerex.activities.LotListPagerActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.fragments.dialog.ReminderDialogFragment;
import com.tornerex.jewelry.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ReminderTest extends BrowseTestBase {

    @Test
    public void reminderSetAndRemovedOnACatalogCard() throws Exception {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        // Child 1 is the second card in the grid. Its count starts at "0", so a later "1" shows
        // that this tap set the reminder.
        View card = openEarrings(home).getChildAt(1);
        assertEquals("0", text(card, R.id.reminder_count));
        card.findViewById(R.id.product_card_reminder_button).performClick();
        // The card is fetched again through lotGrid inside the condition, because the grid may
        // rebind or replace the child after the tap. Polling the old view could miss the new
        // count.
        waitUntil("the reminder set", () -> "1".equals(text(lotGrid(home).getChildAt(1), R.id.reminder_count)));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ReminderDialogFragment.TAG));
        // Lot 1001 is added after the two alerts already stored for user 101. The list order
        // therefore shows it was appended and the earlier entries were left in place.
        assertEquals(Arrays.asList("1003", "1004", "1001"), alertedLots("101"));
        // set from the Jewelry group's first catalog
        JsonObject alert = alerts("101").get(2);
        assertEquals("11", alert.get("catalog_id").getAsString());
        assertEquals("Jewelry", alert.get("category").getAsString());
        assertEquals("1", alert.get("position").getAsString());

        // The same button toggles the reminder. A second tap removes only 1001 and keeps the other
        // two alerts in their order.
        lotGrid(home).getChildAt(1).findViewById(R.id.product_card_reminder_button).performClick();
        waitUntil("the reminder removed", () -> "0".equals(text(lotGrid(home).getChildAt(1), R.id.reminder_count)));
        assertEquals(Arrays.asList("1003", "1004"), alertedLots("101"));
    }

    @Test
    public void remindersTabShowsRemindersGrouped() {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        RecyclerView grid = openRemindersTab(home);
        // The four children are two group headers and two lot rows, which the index asserts below
        // rely on.
        waitUntil("reminders", () -> grid.getChildCount() == 4);
        assertEquals(4, grid.getAdapter().getItemCount()); // the next page (of none) adds nothing
        // Headers are plain TextViews at even positions. Each is followed by a row whose
        // lot_reminder_view holds the title.
        assertEquals("Live now", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("Sapphire Halo Ring", text(grid.getChildAt(1).findViewById(R.id.lot_reminder_view), R.id.lot_title));
        assertEquals("Coming up", ((TextView) grid.getChildAt(2)).getText().toString());
        assertEquals("Silver Band Ring", text(grid.getChildAt(3).findViewById(R.id.lot_reminder_view), R.id.lot_title));
    }

    @Test
    public void noRemindersOfferTheCatalogs() {
        NavigationActivity home = startHome("ben@example.com", "bidder123");
        RecyclerView grid = openRemindersTab(home);
        // The empty state sits in the grid's parent, not inside the RecyclerView, so it is looked
        // up from there.
        View empty = ((View) grid.getParent()).findViewById(R.id.empty_grid);
        waitUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        // The grid is hidden while the empty view shows. The test checks both views so that a
        // state with both visible fails.
        assertEquals(View.GONE, grid.getVisibility());
        empty.findViewById(R.id.btn_browse_catalogs).performClick();
        // Robolectric only records the started intent. Building a NavigationActivity from it and
        // checking the checked tab confirms the intent asks for the catalogs tab.
        NavigationActivity browse = Robolectric.buildActivity(NavigationActivity.class,
                waitForStarted(NavigationActivity.class)).setup().get();
        assertTrue(tab(browse, R.id.btn_browse_catalogs).isChecked());
    }

    @Test
    public void reminderSetOnALotShowsOnTheRemindersTab() throws Exception {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        // Tapping the card body, not its reminder button, opens the detail pager on the same lot.
        openEarrings(home).getChildAt(1).findViewById(R.id.lot_card_view).performClick();
        ActivityController<LotListPagerActivity> pager = Robolectric.buildActivity(LotListPagerActivity.class,
                waitForStarted(LotListPagerActivity.class)).setup();
        View page = currentPage(pager.get().findViewById(R.id.lot_list_pager));
        waitUntil("the lot", () -> "Gold Hoop Earrings".equals(text(page, R.id.lot_details_lot_title)));
        // Before the tap the label reads set_a_reminder. After the server confirms, it switches to
        // reminder_set and the count label shows "1".
        assertEquals(home.getString(R.string.set_a_reminder), text(page, R.id.lot_details_reminder_button_label));
        page.findViewById(R.id.lot_details_reminder_button).performClick();
        waitUntil("the reminder set", () -> home.getString(R.string.reminder_set).equals(text(page, R.id.lot_details_reminder_button_label)));
        assertEquals("1", text(page, R.id.lot_details_reminder_count_label));
        assertEquals(Arrays.asList("1003", "1004", "1001"), alertedLots("101"));

        // The pager is taken through pause, stop and destroy so its leave-time callbacks run; the
        // refreshed grid below depends on them.
        pager.get().onBackPressed();
        pager.pause().stop().destroy();
        RecyclerView grid = openRemindersTab(home);
        // the grid, loaded with the Browse tab beside it, is refreshed when the lot is left
        waitUntil("the new reminder", () -> grid.getChildCount() == 5);
        // With five children the new row lands at index 2, right after the existing row of the
        // first group. This pushes the second header and its row down by one.
        assertEquals("Gold Hoop Earrings", text(grid.getChildAt(2).findViewById(R.id.lot_reminder_view), R.id.lot_title));
    }
}
