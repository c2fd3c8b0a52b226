/*
 * Taps each drawer row from a table and checks which activity it opens. Rows that target home are
 * fed back to the running home, which must switch its pager to the given page. Invite must carry
 * the source "inv", and help must carry the help URL. Finally, the greeting shows the signed-in
 * user's name.
 */
package com.tornerex.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tornerex.activities.EditProfileActivity;
import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SettingsActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.jewelry.R;
import com.tornerex.network.Hosts;
import com.tornerex.payflow.UnpaidInvoicesActivity;

import org.junit.Test;

public class DrawerTest extends HomeTestBase {

    @Test
    public void drawerRowsFromBackendOpenTheirScreens() {
        NavigationActivity home = openHome();
        // Each row is title, expected activity and, for home only, the expected pager page; for
        // example, "Reminders" should land on page 2.
        Object[][] rows = {
                {"Browse", NavigationActivity.class, 1}, {"Reminders", NavigationActivity.class, 2},
                {"Live now", NavigationActivity.class, 0}, {"Unpaid items", UnpaidInvoicesActivity.class},
                {"Profile", EditProfileActivity.class}, {"Invite friends", InviteFriendsVariableActivity.class},
                {"Help", WebViewActivity.class}, {"Settings", SettingsActivity.class}};
        for (Object[] row : rows) {
            Intent opened = tapDrawerRow(home, (String) row[0]);
            assertEquals(row[0].toString(), ((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
            if (row[1] == NavigationActivity.class) {
                // the running home (single top) gets the intent
                homeController.newIntent(opened);
                assertEquals(row[2], ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
            } else if (row[1] == InviteFriendsVariableActivity.class) {
                assertEquals("inv", opened.getStringExtra("source"));
            } else if (row[1] == WebViewActivity.class) {
                assertEquals(Hosts.getBaseUrl() + "help", opened.getStringExtra("url"));
            }
        }
        assertEquals("Hi, Ann Buyer", ((TextView) home.findViewById(R.id.greetings_text)).getText().toString());
    }
}
