/*
 * Signs in, lets the splash screen start home, and keeps home's controller so tests can send it
 * new intents. tapDrawerRow walks the drawer menu's submenus and clicks the row with a matching
 * title through performIdentifierAction. It returns the activity start that the click queued on
 * the application.
 */
package com.tornerex.profile;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.tornerex.AppTestBase;
import com.tornerex.activities.BaseNavDrawerActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.jewelry.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;

/** Ann signed in, the app started from its launcher up to home; drawer rows tapped by their titles. */
abstract class HomeTestBase extends AppTestBase {

    protected ActivityController<NavigationActivity> homeController;

    protected NavigationActivity openHome() {
        signIn("ann@example.com", "secret123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = waitForStarted(NavigationActivity.class);
        homeController = Robolectric.buildActivity(NavigationActivity.class, home).setup();
        return homeController.get();
    }

    /** Taps the drawer row titled so, once the backend's rows are in, and returns the intent it starts. */
    protected Intent tapDrawerRow(BaseNavDrawerActivity activity, String title) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The rows come from the backend, so the menu is empty until they load.
        waitUntil("drawer rows", () -> nav.getMenu().size() > 0);
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every top-level item is expected to have a submenu; one without would make rows null
            // and throw here.
            Menu rows = menu.getItem(i).getSubMenu();
            for (int j = 0; j < rows.size(); j++) {
                MenuItem row = rows.getItem(j);
                if (title.equals(row.getTitle().toString())) {
                    menu.performIdentifierAction(row.getItemId(), 0);
                    return org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
                }
            }
        }
        // The return after fail() is never reached but the method must still return a value.
        fail("no drawer row " + title);
        return null;
    }
}
