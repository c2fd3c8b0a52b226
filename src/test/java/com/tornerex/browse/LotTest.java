/*
 * Tests of a lot's screens for a signed-in user: details opened from the Reminders tab, the image
 * gallery's returned position, the seller's page, Buy Now from the details, from a reminder card
 * and from the lot pager, and reporting a lot. The helpers at the end open the first reminded lot
 * or the first Earrings lot, and tests check both what the screens show and what the server
 * recorded.
 */
package com.tornerex.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.LotGalleryActivity;
import com.tornerex.activities.LotListPagerActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.ReportThisItemActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.model.Invoice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LotTest extends BrowseTestBase {

    @Test
    public void lotDetailsShowRelatedProductsAndSellerLots() {
        LotActivity lot = openRemindedLot(startHome("ann@example.com", "secret123"));
        RecyclerView related = lot.findViewById(R.id.lot_list);
        RecyclerView sellerLots = lot.findViewById(R.id.store_front_list);
        waitUntil("related and seller lots", () -> related.getChildCount() > 0 && sellerLots.getAdapter() != null
                && sellerLots.getAdapter().getItemCount() > 0);
        // The seller's name, read from the whole window.
        assertEquals("Aurum Atelier", text(lot.getWindow().getDecorView(), R.id.txt_seller_name));
        // people also like the other open jewelry; Aurum's open lots are this one, the hoops and the pendant
        assertEquals(5, related.getAdapter().getItemCount());
        // Cards expose their lot id through ILotCardView.
        assertEquals(1001, ((ILotCardView) related.getChildAt(0)).getLotId());
        assertEquals(3, sellerLots.getAdapter().getItemCount());
    }

    @Test
    public void galleryReturnsTheImageShownLast() {
        // Kept as a controller so the test can pause, stop and later restart the lot around the
        // gallery, as the system would.
        ActivityController<LotActivity> lotController = Robolectric.buildActivity(LotActivity.class,
                openRemindedLotIntent(startHome("ann@example.com", "secret123"))).setup();
        LotActivity lot = lotController.get();
        waitUntil("the lot", () -> shownLot(lot));
        lot.findViewById(R.id.lot_image).performClick();
        // Taken from the for-result queue, which also keeps the request that the result is
        // returned against.
        ShadowActivity.IntentForResult forGallery = shadowOf(lot).getNextStartedActivityForResult();
        assertEquals(LotGalleryActivity.class.getName(), forGallery.intent.getComponent().getClassName());
        // Stopping the lot first puts it in the background while the gallery is in front.
        lotController.pause().stop();

        LotGalleryActivity gallery = Robolectric.buildActivity(LotGalleryActivity.class, forGallery.intent).setup().get();
        ViewPager images = gallery.findViewById(R.id.gallery_pager);
        // Two images, so page 1 is the last one.
        assertEquals(2, images.getAdapter().getCount());
        images.setCurrentItem(1, false);
        // Back finishes the gallery and sets the result that the lot reads below.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());

        // receiveResult matches the intent to the pending request and calls the lot's
        // onActivityResult before it restarts.
        shadowOf(lot).receiveResult(forGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        lotController.restart().resume();
        RecyclerView thumbnails = lot.findViewById(R.id.thumbnail_list);
        // The selected thumbnail hides its alpha layer and the others keep theirs visible: index 1
        // clear, index 0 dimmed.
        waitUntil("the second thumbnail selected", () -> thumbnails.getChildCount() == 2
                && thumbnails.getChildAt(1).findViewById(R.id.alpha_layer).getVisibility() == View.GONE
                && thumbnails.getChildAt(0).findViewById(R.id.alpha_layer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sellerNameOpensTheSellersPage() {
        LotActivity lot = openRemindedLot(startHome("ann@example.com", "secret123"));
        // The seller's name is filled in only once the lot has loaded.
        waitUntil("the seller", () -> !text(lot.getWindow().getDecorView(), R.id.txt_seller_name).isEmpty());
        lot.findViewById(R.id.txt_seller_name).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, waitForStarted(WebViewActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded URL ends with the seller's users path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/users/201"));
        assertEquals("Aurum Atelier", page.getTitle().toString());
    }

    @Test
    public void buyNowHandsTheInvoiceToThePaymentFlow() throws Exception {
        LotActivity lot = openRemindedLot(startHome("ann@example.com", "secret123"));
        lot.findViewById(R.id.lot_details_buy_now_button).performClick();
        Intent pay = waitForStarted(PaymentFlowActivity.class);
        Invoice invoice = null;
        // Extras are searched by type, so the test doesn't depend on the key the app uses for the
        // invoice.
        for (String key : pay.getExtras().keySet()) {
            if (pay.getExtras().get(key) instanceof Invoice) {
                invoice = (Invoice) pay.getExtras().get(key);
            }
        }
        assertEquals("1003", invoice.getLotId());
        assertTrue(invoice.isBuyNow());
        // the stand-in's open buy-now invoice of the lot, at its buy-now price
        JsonObject made = stateList("invoices").get(stateList("invoices").size() - 1);
        assertEquals(invoice.getId(), made.get("id").getAsString());
        assertEquals("150.00", made.get("price").getAsString());
        assertTrue(made.get("_buy_now").getAsBoolean());
    }

    @Test
    public void buyNowOfALotSoldMeanwhileIsRefused() throws Exception {
        NavigationActivity home = startHome("ann@example.com", "secret123");
        RecyclerView reminders = openRemindersTab(home);
        waitUntil("reminders", () -> reminders.getChildCount() == 4);
        // Opening and then closing lot 1004 on the server after the reminders grid has shown it
        // leaves its Buy Now button on screen.
        control("open?lot=1004");
        control("close?lot=1004");
        // Child 3 is that lot's reminder card.
        reminders.getChildAt(3).findViewById(R.id.lot_reminder_view).findViewById(R.id.buy_now_button).performClick();
        // The refusal is shown in an AlertDialogFragment, found by its tag.
        waitUntil("the refusal", () -> home.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG) != null);
        // getRootView of the message view gives the dialog's whole tree, so the title and message
        // are read from one view.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.message).getRootView();
        assertEquals(home.getString(R.string.buy_now_not_available), text(dialog, R.id.title));
        assertEquals("This item is no longer available", text(dialog, R.id.message));
        // No invoice was made for the refused lot.
        assertTrue(stateList("invoices").stream().noneMatch(i -> "1004".equals(i.get("lot_id").getAsString())));
    }

    @Test
    public void adminReportsALot() throws Exception {
        LotListPagerActivity pager = openEarringsLot(startHome("ada@example.com", "admin123"));
        View page = currentPage(pager.findViewById(R.id.lot_list_pager));
        // An admin account sees the report button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.report_this_item).getVisibility());
        page.findViewById(R.id.report_this_item).performClick();
        ReportThisItemActivity report = Robolectric.buildActivity(ReportThisItemActivity.class,
                waitForStarted(ReportThisItemActivity.class)).setup().get();
        RadioGroup reasons = report.findViewById(R.id.report_this_item_reasons);
        // Four reasons from the server; the send button stays disabled until one is picked.
        waitUntil("the reasons", () -> reasons.getChildCount() == 4);
        assertFalse(report.findViewById(R.id.report_item_button).isEnabled());
        ((RadioButton) reasons.getChildAt(1)).performClick();
        ((EditText) report.findViewById(R.id.reasons_text_box)).setText("Sold as gold, plated");
        report.findViewById(R.id.report_item_button).performClick();
        // Sending finishes the activity, and the wait uses that as its signal.
        waitUntil("the report sent", report::isFinishing);
        assertEquals(report.getString(R.string.item_reporting_confirmation), ShadowToast.getTextOfLatestToast());
        JsonObject sent = stateList("_reports").get(0);
        assertEquals("1001", sent.get("reportable_id").getAsString());
        assertEquals("prohibited", sent.get("reason").getAsString());
        assertEquals("Sold as gold, plated", sent.get("comment").getAsString());
        // The id of the signed-in reporting user.
        assertEquals("103", sent.get("user_id").getAsString());
    }

    @Test
    public void reportIsOnlyOfferedToAdmins() {
        LotListPagerActivity pager = openEarringsLot(startHome("ann@example.com", "secret123"));
        ViewPager pages = pager.findViewById(R.id.lot_list_pager);
        // Moving to the next page makes sure the check covers more than the first lot.
        pages.setCurrentItem(1, false);
        waitUntil("the next lot", () -> "Pearl Stud Earrings".equals(text(currentPage(pages), R.id.lot_details_lot_title)));
        // Every laid-out page, current or off-screen, hides the report button for a non-admin.
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertEquals(View.GONE, pages.getChildAt(i).findViewById(R.id.report_this_item).getVisibility());
        }
    }

    @Test
    public void buyNowInTheLotPagerOpensOnePaymentFlow() {
        LotListPagerActivity pager = openEarringsLot(startHome("ann@example.com", "secret123"));
        currentPage(pager.findViewById(R.id.lot_list_pager)).findViewById(R.id.lot_details_buy_now_button).performClick();
        waitForStarted(PaymentFlowActivity.class);
        // Idling the looper after the first start lets any second start from the same click be
        // queued; the next line asserts none was.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Opens the first lot of Earrings (Gold Hoop Earrings) in the lot pager. */
    private LotListPagerActivity openEarringsLot(NavigationActivity home) {
        // Child 1 is the first lot, child 0 being the reminder notice.
        openEarrings(home).getChildAt(1).findViewById(R.id.lot_card_view).performClick();
        LotListPagerActivity pager = Robolectric.buildActivity(LotListPagerActivity.class,
                waitForStarted(LotListPagerActivity.class)).setup().get();
        ViewPager pages = pager.findViewById(R.id.lot_list_pager);
        waitUntil("the lot", () -> "Gold Hoop Earrings".equals(text(currentPage(pages), R.id.lot_details_lot_title)));
        return pager;
    }

    private static boolean shownLot(LotActivity lot) {
        // Matches the lot that openRemindedLot opens.
        return "Sapphire Halo Ring".equals(text(lot.getWindow().getDecorView(), R.id.lot_details_lot_title));
    }

    /** Taps the first reminded lot (Sapphire Halo Ring, live) on the Reminders tab. */
    LotActivity openRemindedLot(NavigationActivity home) {
        // Built from the intent the reminder card started, then waits until its details show the
        // lot.
        LotActivity lot = Robolectric.buildActivity(LotActivity.class, openRemindedLotIntent(home)).setup().get();
        waitUntil("the lot", () -> shownLot(lot));
        return lot;
    }

    Intent openRemindedLotIntent(NavigationActivity home) {
        RecyclerView grid = openRemindersTab(home);
        // More than one child, since the first reminded lot is child 1.
        waitUntil("reminders", () -> grid.getChildCount() > 1);
        // The click must hit the inner lot_reminder_view, not the grid's child itself.
        grid.getChildAt(1).findViewById(R.id.lot_reminder_view).performClick();
        return waitForStarted(LotActivity.class);
    }
}
