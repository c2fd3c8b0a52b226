/*
 * Checks the in-app web pages and the screens reached from them. Drawer rows and banner links open
 * WebViewActivity, link interception inside a page routes some URLs to native screens, and
 * settings shows the app version. openPage builds the page activity from the intent the home
 * screen started and hands back its WebView, whose shadow reports the URL last loaded. Tests that
 * go back to home use the homeController kept by the shared test base.
 */
package com.tornerex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SettingsActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.fragments.SettingsFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.Hosts;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.PaymentFlowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesTest extends HomeTestBase {

    /** Opens the page the intent names, asserts its title, and returns its WebView. */
    private WebView openPage(Intent intent, String title) {
        // setup runs the activity through create, start and resume so the page is loaded before
        // its views are read.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        waitUntil("page", () -> page.findViewById(R.id.web_view) != null);
        assertEquals(title, page.getTitle().toString());
        return page.findViewById(R.id.web_view);
    }

    private String openPageUrl(Intent intent, String title) {
        // Reads the URL from the WebView shadow, so no network request is involved.
        return shadowOf(openPage(intent, title)).getLastLoadedUrl();
    }

    @Test
    public void drawerUrlRowOpensPageInApp() {
        Intent intent = tapDrawerRow(openHome(), "Help");
        assertEquals(Hosts.getBaseUrl() + "help", openPageUrl(intent, "Help"));
    }

    @Test
    public void pageLinksIntoTheAppOpenItsScreens() {
        Intent intent = tapDrawerRow(openHome(), "Help");
        // Waits for the unpaid invoice to be cached before the pay-flow link is tried.
        waitUntil("unpaid invoice loaded", () -> InvoiceCache.getInstance().size() > 0);
        WebView web = openPage(intent, "Help");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calls the client directly, as the WebView would on a link tap; the native_pay_flow query
        // starts the payment flow.
        client.shouldOverrideUrlLoading(web, Hosts.getBaseUrl() + "orders/7001?native_pay_flow=7001");
        waitForStarted(PaymentFlowActivity.class);
        // A native_live_now query goes back to the home screen.
        client.shouldOverrideUrlLoading(web, Hosts.getBaseUrl() + "help?native_live_now=1");
        waitForStarted(NavigationActivity.class);
        // An orders link without a native query is not intercepted and loads in the same WebView,
        // as the last loaded URL shows.
        client.shouldOverrideUrlLoading(web, Hosts.getBaseUrl() + "orders/7001");
        assertEquals(Hosts.getBaseUrl() + "orders/7001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsShowAppVersion() {
        Intent intent = tapDrawerRow(openHome(), "Settings");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        // The summary of the prefBuildVersion preference shows the version name, here 1.0.
        assertEquals("1.0", fragment.findPreference("prefBuildVersion").getSummary());
    }

    @Test
    public void liveNowHelpOpensTutorialPage() {
        NavigationActivity home = openHome();
        Menu menu = ((Toolbar) home.findViewById(R.id.action_toolbar)).getMenu();
        // The toolbar menu is filled after setup, so the item is awaited before its visibility is
        // checked.
        waitUntil("menu", () -> menu.findItem(R.id.action_help) != null);
        assertTrue(menu.findItem(R.id.action_help).isVisible());
        menu.performIdentifierAction(R.id.action_help, 0);
        Intent intent = waitForStarted(WebViewActivity.class);
        assertEquals(home.getString(R.string.tutorial_return_link), openPageUrl(intent, home.getString(R.string.tutorial_title)));
    }

    /** Taps the banner's link number i on Live Now. */
    private void tapBannerLink(NavigationActivity home, int i) {
        CardView card = home.findViewById(R.id.top_banner_card_view);
        // The banner card gets its content after home loads; an empty card has no text to tap.
        waitUntil("banner", () -> card.getChildCount() > 0);
        TextView text = card.findViewById(R.id.generic_banner_text);
        Spanned spanned = (Spanned) text.getText();
        // Picks the i-th clickable span in the order getSpans returns them and calls it as a tap
        // would; fewer than i + 1 spans throws ArrayIndexOutOfBoundsException.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[i].onClick(text);
    }

    @Test
    public void bannerLinkOpensPage() {
        NavigationActivity home = openHome();
        tapBannerLink(home, 0);
        Intent intent = waitForStarted(WebViewActivity.class);
        assertEquals(Hosts.getBaseUrl() + "help", openPageUrl(intent, home.getString(R.string.app_name)));
    }

    @Test
    public void bannerCatalogsLinkOpensBrowseTab() {
        NavigationActivity home = openHome();
        tapBannerLink(home, 1);
        // The catalogs link starts home again. Delivering that intent to the running home through
        // newIntent, rather than building a new activity, lets the test read that home's pager,
        // whose item 1 is the browse tab.
        homeController.newIntent(waitForStarted(NavigationActivity.class));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }
}
