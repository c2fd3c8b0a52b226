/*
 * Adds a navigation drawer, whose sections come from the server, on top of the base screen's
 * invoice bell. initializeNavigationDrawer requests the drawer assets and wires the toggle and
 * DrawerLayout. The "get_assets_options_drawer" reply then lands in onSuccess2, which stores the
 * sections, initializes the drawer again and fills the menu. A change in login state or user
 * clears drawerSections, so the next request is a full get rather than a refresh. drawerOpen,
 * updated by the toggle callbacks, lets back close the drawer before leaving the screen.
 */
package com.tornerex.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.models.SettingsRow;
import com.tornerex.models.SettingsSection;
import com.tornerex.models.User;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.NavigationDrawerUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity with a server-supplied navigation drawer. isDrawerIndicatorEnabled and onSuccess2
 * assume initializeNavigationDrawer has already run.
 */
public class BaseNavDrawerActivity extends BaseActivity {

    /**
     * Null until initializeNavigationDrawer has run.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set only by the toggle's open and close callbacks; onBackPressed reads it.
     */
    private boolean drawerOpen;
    /**
     * Read when drawer assets arrive, to choose between up-arrow mode and drawer mode.
     */
    private boolean homeAsUpEnabled;
    private NavigationView navigationView;
    private NavigationDrawerUtils nav;
    private TextView greetingsText;
    /**
     * Starts false and is compared on each resume to detect a login or logout made on another
     * screen.
     */
    private boolean lastLoggedInState;
    /**
     * Server-supplied sections. Whether they are null or empty decides between a full fetch and a
     * refresh in requestDrawerAssets.
     */
    private ArrayList<SettingsSection> drawerSections;

    /**
     * Empty hook that subclasses override; it runs after drawerOpen has been set to false.
     */
    protected void onNavDrawerClosed(final View drawerView) {
    }

    /**
     * Empty hook that subclasses override; it runs after drawerOpen has been set to true.
     */
    protected void onNavDrawerOpened(final View drawerView) {
    }

    protected void enableHomeAsUp() {
        // Takes effect only in later initializeNavigationDrawer calls, including the one made when
        // drawer assets arrive.
        homeAsUpEnabled = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When login state has changed since the last resume, the stored sections are dropped so
        // the next request is a full get.
        if (lastLoggedInState != LoggedInUtils.isLoggedIn())
        {
            drawerSections = null;
            lastLoggedInState = LoggedInUtils.isLoggedIn();
        }
        // No user id means no invoices to show, so the count is zeroed and the menu redrawn.
        if (showInvoiceMenu() && TextUtils.isEmpty(LoggedInUtils.getUserId())) {
            clearUnpaidInvoiceCount();
        }

        if (showInvoiceMenu()) {
            refreshUserIfLoggedIn();
        }
    }

    /**
     * Replaces the base version without calling it. The bell starts hidden, and
     * onPrepareOptionsMenu then sets it from hasUnpaidInvoices.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        if (showInvoiceMenu()) {
            updateInvoiceMenuItem(menu);
        }
        final MenuItem menuItem = menu.findItem(R.id.action_cancellable_purchase_count_down);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean hasUnpaidInvoices = hasUnpaidInvoices();
        Logger.d("mUnpaidInvoicesCount in onPrepareOptionsMenu is " + getUnpaidInvoiceCount());
        final MenuItem purchaseCancellationReminder = menu.findItem(R.id.action_cancellable_purchase_count_down);
        if (purchaseCancellationReminder != null) {
            purchaseCancellationReminder.setVisible(hasUnpaidInvoices);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Unlike the base version, this reads the live cache, so the bell follows InvoiceCache even
     * before a "get_invoices" reply updates the snapshot.
     */
    @Override
    protected boolean hasUnpaidInvoices() {
        return supportsInvoices() && InvoiceCache.getInstance().size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base handling runs first. The toggle consumes home only while its drawer indicator
        // is on; in up-arrow mode home falls to the second branch and is reported handled without
        // further action.
        final boolean result = super.onOptionsItemSelected(item);
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            return true;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; a second back press then reaches the base handling.
        if (drawerOpen && drawerLayout != null) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // Keeps the toggle's indicator in step with the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    protected boolean isDrawerIndicatorEnabled()
    {
        return drawerToggle.isDrawerIndicatorEnabled();
    }

    /**
     * This empty override means REST failures reported through onError2 skip ErrorHandlingUtil on
     * these screens. Errors posted on the event bus still reach onErrorResponse.
     */
    @Override
    public void onError2(final UUID uuid, final String tag, final Parcelable error)
    {
    }

    /**
     * Calls super first, so the base "get_invoices" handling redraws the bell here too.
     */
    @Override
    public void onSuccess2(final UUID uuid, final String tag, final Parcelable response) {
        super.onSuccess2(uuid, tag, response);
        switch (tag) {
            // The reply is a Bundle holding the section list under "assets". The sections are
            // stored before the drawer is initialized, and only then is the menu populated.
            case "get_assets_options_drawer":
                Logger.d("New drawer info");
                final Bundle bundle = (Bundle) response;
                drawerSections = bundle.getParcelableArrayList("assets");
                initializeNavigationDrawer(homeAsUpEnabled);
                nav.populateMenu(drawerSections, navigationView, this, greetingsText);
                break;
        }
    }

    /**
     * Overrides the base handler without calling it, so a user change here reloads the drawer
     * instead of fetching invoices. A null user is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(final User user)
    {
        if (user != null) {
            drawerSections = null;

            requestDrawerAssets();
        }
    }


    /**
     * A non-empty stored list leads to a refresh; null or empty leads to a full get. Example:
     * after onUserChanged sets drawerSections to null, getAssetsOptionsDrawer is called.
     */
    private void requestDrawerAssets() {
        if (drawerSections != null && drawerSections.size() > 0)
        {
            getRestServiceManager().refreshAssetsOptionsDrawer();
        }
        else
        {
            getRestServiceManager().getAssetsOptionsDrawer();
        }
    }




    /**
     * Requires a layout with drawer_layout and action_toolbar. In up-arrow mode the drawer
     * indicator is off, the theme's up arrow shows, and the drawer is locked closed. Otherwise the
     * indicator is on, the drawer is unlocked, and taps on nav_view items run their SettingsRow
     * action. An item with no row only closes the drawer.
     */
    public void initializeNavigationDrawer(boolean homeAsUpEnabled) {
        Logger.d("initializeNavigationDrawer");
        nav = NavigationDrawerUtils.getInstance();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        greetingsText = (TextView) findViewById(R.id.greetings_text);
        requestDrawerAssets();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        if (toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                @Override
                public void onDrawerClosed(final View view) {
                    super.onDrawerClosed(view);
                    drawerOpen = false;
                    onNavDrawerClosed(view);
                }

                @Override
                public void onDrawerOpened(final View view) {
                    super.onDrawerOpened(view);
                    drawerOpen = true;
                    onNavDrawerOpened(view);
                }
            };
        }

        // The toolbar must be the support action bar before syncState, so the toggle draws its
        // indicator on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        // The drawer listener is added only once the toggle exists, so open and close events
        // update drawerOpen.
        drawerLayout.setScrimColor(getResources().getColor(R.color.scrim_color));
        drawerLayout.addDrawerListener(drawerToggle);

        if (homeAsUpEnabled) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
            getSupportActionBar().setHomeButtonEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(final MenuItem menuItem) {
                    final SettingsRow row = nav.getRowForItem(menuItem);
                    if (row != null) {
                        nav.handleRowAction(row, BaseNavDrawerActivity.this);
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                }
            });
        }
    }
}
