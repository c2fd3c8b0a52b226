/*
 * Singleton that fills a NavigationView menu from a list of SettingsSection objects and maps each
 * menu item id back to its SettingsRow. populateMenu rebuilds the menu and rowsById together, so
 * getRowForItem only resolves items from the latest call. handleRowAction then dispatches on the
 * row's action string to start activities, open web views or broadcast a logout. Row icons are
 * resolved by drawable name through reflection.
 */
package com.tornerex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.tornerex.activities.EditProfileActivity;
import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RegistrationActivity;
import com.tornerex.activities.SettingsActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.exceptions.navdrawer.NavDrawerIconException;
import com.tornerex.exceptions.navdrawer.NavDrawerNullException;
import com.tornerex.jewelry.R;
import com.tornerex.models.SettingsRow;
import com.tornerex.models.SettingsSection;
import com.tornerex.payflow.UnpaidInvoicesActivity;
import com.tornerex.receivers.LogoutReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerUtils {

    /**
     * Keyed by menu item id i * 100 + j for row j of section i, and cleared on every rebuild so
     * stale ids never resolve.
     */
    public SparseArray<SettingsRow> rowsById;

    private static NavigationDrawerUtils instance;

    private NavigationDrawerUtils() {
        rowsById = new SparseArray<>();
        getNavDrawerIconIds();
    }

    public static NavigationDrawerUtils getInstance() {
        // Created on first call and held in a static field; the check is not synchronized.
        if (instance == null) {
            instance = new NavigationDrawerUtils();
        }
        return instance;
    }

    public void populateMenu(ArrayList<SettingsSection> settingsSectionArray,
            NavigationView navigationView, final Context context, TextView signInUpView) {

        final Menu menu = navigationView.getMenu();
        boolean loggedIn = LoggedInUtils.isLoggedIn();

        // Both the menu and the id map are cleared first, so repeated calls replace entries
        // instead of duplicating them.
        menu.clear();
        rowsById.clear();

        for (int i = 0; i < settingsSectionArray.size(); i++) {
            SettingsSection section = settingsSectionArray.get(i);
            // When logged in, the first section is not added as a submenu. Its title is joined
            // with the user's name in the header through the comma_separated string, and the
            // header loses its click listener.
            if (i == 0 && loggedIn) {
                signInUpView.setOnClickListener(null);
                signInUpView.setText(context.getString(R.string.comma_separated,
                        section.getTitle(), LoggedInUtils.getUser().getName()));
            } else {
                List<SettingsRow> rows = section.getRows();
                SubMenu subMenu = menu.addSubMenu(section.getTitle());

                for (int j = 0; j < rows.size(); j++) {
                    String rowTitle = rows.get(j).getTitle();
                    if (subMenu != null) {
                        // Group is the section index, order the row index and id i * 100 + j, e.g.
                        // section 2 row 3 gets id 203; ids stay unique only while each section has
                        // fewer than 100 rows.
                        MenuItem menuItem = subMenu.add(i, i * 100 + j, j, rowTitle);

                        rowsById.put(menuItem.getItemId(), rows.get(j));
                        if (menuItem != null) {
                            setMenuIcon(context, rows.get(j).getIcon(), menuItem);
                        } else {
                            AnalyticsUtil.reportException(NavDrawerNullException.create("menuItem"));
                        }

                    } else {
                        AnalyticsUtil.reportException(NavDrawerNullException.create("section"));
                    }
                }
            }
        }

        // Logged out: the header becomes a sign-in prompt that opens RegistrationActivity, passing
        // null as the second argument.
        if (!loggedIn) {
            signInUpView.setText(R.string.sign_in_up);
            signInUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.getContext().startActivity(
                            RegistrationActivity.createIntent(view.getContext(), null));
                }
            });
        }
    }

    private void setMenuIcon(Context context, String iconName, MenuItem menuItem) {

        int iconResourceId = 0;
        Drawable iconDrawable = null;
        // A null or empty icon name leaves the item without an icon.
        if (iconName != null && !iconName.equals("")) {
            Field resIdField;
            try {
                // Reads the static field named iconName on com.tornerex.R.drawable, so the name
                // must match a drawable exactly. A miss is reported to analytics with the name,
                // and no icon is set.
                resIdField = com.tornerex.R.drawable.class.getField(iconName);
                iconResourceId = resIdField.getInt(null);
            } catch (NoSuchFieldException e) {
                AnalyticsUtil.reportException(NavDrawerIconException.create(e.getMessage(), iconName));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Context.getDrawable exists only from API 21, so older devices get no icon;
            // iconResourceId is still 0 if the lookup failed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && iconResourceId > 0) {
                iconDrawable = context.getDrawable(iconResourceId);
            }
        }
        if (iconDrawable != null) {
            menuItem.setIcon(iconDrawable);
        }
    }

    public SettingsRow getRowForItem(MenuItem menuItem) {
        // SparseArray.get returns null for unknown keys, so items not added by the last
        // populateMenu give null.
        return rowsById.get(menuItem.getItemId()) != null ?
                rowsById.get(menuItem.getItemId()) : null;
    }

    public void handleRowAction(SettingsRow row, Context context) {

        // A String switch compares with equals, so action names are case-sensitive. A null action
        // throws NullPointerException, and unknown actions do nothing.
        switch (row.getAction()) {
            case "invite":
                startInviteFriendsActivity(context);
                break;

            case "log_out":
                sendLogoutBroadcast(context);
                break;

            case "profile":
                startProfileActivity(context);
                break;

            case "settings":
                context.startActivity(new Intent(context, SettingsActivity.class));
                break;

            case "settings_show_help":
                // Help takes its URL and title from string resources rather than from the row.
                WebViewActivity.start(context,
                        context.getString(R.string.tutorial_return_link),
                        context.getString(R.string.tutorial_title));
                break;

            // "url" and "link" behave the same: the row's URL opens in WebViewActivity with the
            // row's title.
            case "url":
                openWebView(context, row);
                break;

            case "link":
                openWebView(context, row);
                break;

            case "invoices":
                context.startActivity(UnpaidInvoicesActivity.newIntent(context));
                break;

            case "go_to_reminders":
                startReminderListActivity(context);
                break;

            case "go_to_livenow":
                startAuctionListActivity(context);
                break;

            case "go_to_browse":
                startCatalogsActivity(context);
                break;

            default:
                // Do Nothing
                break;
        }
    }

    private void startAuctionListActivity(Context context) {
        Logger.d("startAuctionListActivity");
        // Both optional arguments are null, as in the catalog and reminders starters below.
        context.startActivity(
                NavigationActivity.getAuctionListIntent(context, null, null));
    }

    private static void startCatalogsActivity(Context context) {
        Logger.d("startCatalogsActivity");
        context.startActivity(
                NavigationActivity.getCatalogIntent(context, null, null));
    }

    private static void startReminderListActivity(Context context) {
        Logger.d("startReminderListActivity");
        context.startActivity(
                NavigationActivity.getRemindersIntent(context, null, null));
    }

    private static void startProfileActivity(Context context) {
        // The intent is built with the application context, while it is started with the caller's
        // context.
        Intent intent = EditProfileActivity.createIntent(context.getApplicationContext());
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private void openWebView(Context context, SettingsRow row) {
        WebViewActivity.start(context, row.getUrl(), row.getTitle());
    }

    private void startInviteFriendsActivity(Context context) {
        Intent inviteFriendsIntent = InviteFriendsVariableActivity.createIntent(context);
        inviteFriendsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(inviteFriendsIntent);
    }

    private void sendLogoutBroadcast(Context context) {
        // Goes through LocalBroadcastManager, so only receivers registered in this process for
        // LogoutReceiver.ACTION get it; this method itself changes no login state.
        Intent loggedInIntent = new Intent(LogoutReceiver.ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(loggedInIntent);
    }

    /**
     * Lists the drawer icons as direct resource references, unlike setMenuIcon, which finds a
     * drawable only by its field name at runtime.
     */
    public int[] getNavDrawerIconIds() {
        return new int[] {
            com.tornerex.R.drawable.nav_drawer_account_info,
            com.tornerex.R.drawable.nav_drawer_customer_support,
            com.tornerex.R.drawable.nav_drawer_feedback,
            com.tornerex.R.drawable.nav_drawer_inbox,
            com.tornerex.R.drawable.nav_drawer_my_orders,
            com.tornerex.R.drawable.nav_drawer_sell_an_item,
            com.tornerex.R.drawable.nav_drawer_sell_in_volume,
            com.tornerex.R.drawable.nav_drawer_settings,
            com.tornerex.R.drawable.nav_drawer_share_and_earn,
            com.tornerex.R.drawable.nav_drawer_tutorial,
            com.tornerex.R.drawable.nav_drawer_wallet,
            com.tornerex.R.drawable.ic_nav_drawer_reminders,
            com.tornerex.R.drawable.ic_nav_drawer_browse,
            com.tornerex.R.drawable.ic_nav_drawer_home,
            com.tornerex.R.drawable.nav_drawer_unpaid_invoices,
            com.tornerex.R.drawable.nav_drawer_rate_items,
            com.tornerex.R.drawable.nav_drawer_faq
        };
    }

}
