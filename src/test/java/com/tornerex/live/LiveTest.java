/*
 * Tests the Live Now tab end to end. Each test signs in, or stays signed out, starts the splash,
 * and builds NavigationActivity from the intent that was started. It then drives bids, wins and
 * reminders through slot cards, lot detail screens and dialogs. Live events are pushed with
 * control calls that the app receives on its live-auctions channel. Results are read back from the
 * server through control("state"). Robolectric only records started activities, so each step to a
 * new screen is followed by waitForStarted and building that activity. The helpers read the shared
 * home field, so a test must assign it before using them.
 */
package com.tornerex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.AppTestBase;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RegistrationActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.UniversalSlotsFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.PaymentDialog;
import com.tornerex.fragments.dialog.WinDialog;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.UnpaidInvoicesActivity;
import com.tornerex.widgets.slot.AuctionSlotView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The Live Now tab, bidding and winning, signed in and started from the launcher. A tall screen shows every slot. */
@Config(qualifiers = "w360dp-h3000dp")
public class LiveTest extends AppTestBase {

    /**
     * This is the running test's home screen. card, bidText and slotsFragment all read it, so it
     * must be assigned before they are called.
     */
    private NavigationActivity home;

    /**
     * The sign-in happens before the splash, which then starts NavigationActivity. The method
     * returns once lot 1001's card is shown, which every test treats as the signal that the list
     * is ready.
     */
    private NavigationActivity openHome(String email, String password) {
        signIn(email, password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(NavigationActivity.class)).setup().get();
        waitUntil("live slots", () -> card(1001) != null);
        return home;
    }

    /** The shown card of the lot, else null. */
    private AuctionSlotView card(long lotId) {
        // Only children currently laid out are scanned, so a lot scrolled out of view gives null.
        // The tall screen in the class config keeps every slot laid out.
        RecyclerView grid = home.findViewById(R.id.slots_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Children that are not cards, and cards not yet bound to a slot, are skipped.
            if (child instanceof AuctionSlotView && ((AuctionSlotView) child).getSlot() != null
                    && ((AuctionSlotView) child).getSlot().getLotId() == lotId) {
                return (AuctionSlotView) child;
            }
        }
        return null;
    }

    private String bidText(long lotId) {
        AuctionSlotView card = card(lotId);
        // Returning null instead of throwing lets waitUntil conditions poll before the card
        // exists.
        return card == null ? null : text(card, R.id.auction_bid_btn);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tapBid(long lotId) {
        card(lotId).findViewById(R.id.auction_bid_btn).performClick();
        // Idling the main looper runs the work the click posted, so the button text and any popup
        // can be read straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The win, payment and alert dialogs are shown in this fragment's child manager, so it is
     * looked up among the home's fragments.
     */
    private Fragment slotsFragment() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UniversalSlotsFragment) {
                return f;
            }
        }
        return null;
    }

    /** The dialog under the tag in the fragment's child manager, once shown. */
    private DialogFragment dialog(Fragment host, String tag) {
        // The wait needs both the fragment and its Dialog, because a dialog fragment can be found
        // by tag before its dialog is created.
        waitUntil(tag, () -> host.getChildFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static View view(DialogFragment d, int id) {
        return d.getDialog().findViewById(id);
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private static JsonObject lot(String id) throws Exception {
        // The lot is matched by its string id in the server state's lots array. Tests read fields
        // such as _bidder and _price from the returned object.
        for (JsonElement e : new JsonParser().parse(control("state")).getAsJsonObject().getAsJsonArray("lots")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps the lot's card and shows the LotActivity it starts. */
    private LotActivity openLot(long lotId) {
        card(lotId).performClick();
        Intent intent = waitForStarted(LotActivity.class);
        LotActivity lot = Robolectric.buildActivity(LotActivity.class, intent).setup().get();
        // The detail screen fills its bid button after loading, so an empty label means the screen
        // is not ready yet.
        waitUntil("anchored bid button", () -> lot.findViewById(R.id.lot_details_bid_btn) != null
                && lot.findViewById(R.id.lot_details_bid_btn).isShown() && !bidText(lot).isEmpty());
        return lot;
    }

    /** Calls the stand-in once the app's PubNub client listens again, so what the call publishes can't be missed. */
    private void published(String call) throws Exception {
        // The time is taken first and the wait requires a later poll. This means the app has
        // subscribed again after this moment, so the event sent next can't fall between its polls.
        long since = System.currentTimeMillis();
        waitUntil("PubNub subscribe", () -> lastPoll() > since);
        control(call);
    }

    private static long lastPoll() {
        try {
            return new JsonParser().parse(control("pubnub?channel=live-auctions")).getAsJsonObject().get("last_poll").getAsLong();
        } catch (Exception e) {
            // Wrapping the exception lets lastPoll be used inside the waitUntil condition without
            // declaring Exception. A failed control call still fails the test.
            throw new AssertionError(e);
        }
    }

    private static String bidText(LotActivity lot) {
        // The button is looked up under main_frame, the container of the detail fragment.
        return text(lot.findViewById(R.id.main_frame), R.id.lot_details_bid_btn);
    }

    @Test
    public void liveNowShowsSlotsAndTheirUpdates() throws Exception {
        openHome("ann@example.com", "secret123");
        // The label holds the action and the next bid amount on two lines.
        assertEquals("Bid\n$9", bidText(1002));
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_banner_card_view).getVisibility());
        // Another bidder's bid on 1002 arrives over the live channel, and the shown amount rises
        // one step, from $9 to $10.
        published("bid?lot=1002&user=102");
        waitUntil("price raised", () -> "Bid\n$10".equals(bidText(1002)));
    }

    /** On a phone's screen, where showing the bid warning's popup scrolls the list to make room. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void bidFromGridConfirmsThenBids() throws Exception {
        openHome("ben@example.com", "bidder123");
        tapBid(1001);
        // The first tap does not bid. It switches the card to a confirm state at the same amount
        // and shows a warning popup, and only a second tap bids.
        assertEquals("Tap to confirm\n$13", bidText(1001));
        PopupWindow warning = shadowOf(app).getLatestPopupWindow();
        assertTrue(warning.isShowing());
        assertEquals(home.getString(R.string.bid_confirmation_popup_message),
                ((TextView) ((ViewGroup) warning.getContentView()).getChildAt(1)).getText().toString());
        tapBid(1001);
        waitUntil("winning", () -> "Winning\n$13".equals(bidText(1001)));
        // The server records bidder 102 at price 13, the amount the confirm state showed.
        assertEquals("102", lot("1001").get("_bidder").getAsString());
        assertEquals(13, lot("1001").get("_price").getAsInt());
    }

    @Test
    public void bidFromLotDetailAfterConfirmingTheBackendsQuestion() throws Exception {
        openHome("ben@example.com", "bidder123");
        LotActivity lot = openLot(1002);
        assertEquals("Bid\n$9", bidText(lot));
        lot.findViewById(R.id.lot_details_bid_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tap to confirm\n$9", bidText(lot));
        // On the detail screen the confirming tap opens an AlertDialogFragment instead of bidding.
        // The dialog is in the detail fragment's child manager, its message repeats the amount,
        // and only its positive button sends the bid.
        lot.findViewById(R.id.lot_details_bid_btn).performClick();
        Fragment detail = lot.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        DialogFragment confirm = dialog(detail, AlertDialogFragment.TAG);
        assertEquals("Bids are binding: if you win, you pay.\n\nBid $9?", text(confirm, R.id.message));
        view(confirm, R.id.positive_btn).performClick();
        waitUntil("winning", () -> "Winning\n$9".equals(bidText(lot)));
        assertEquals("102", lot("1002").get("_bidder").getAsString());
        // the lot closes while the user wins it: the dialog tells so, and a tap on the button bids no more
        published("close?lot=1002&winner=102");
        dialog(slotsFragment(), WinDialog.TAG);
        lot.findViewById(R.id.lot_details_bid_btn).performClick();
        // The price stays at 9, so the tap after the close sent no bid.
        assertEquals(9, lot("1002").get("_price").getAsInt());
    }

    @Test
    public void winShowsDialogThatOpensPayment() throws Exception {
        openHome("ann@example.com", "secret123");
        published("close?lot=1001&winner=101");
        DialogFragment win = dialog(slotsFragment(), WinDialog.TAG);
        assertEquals("You won!", text(win, R.id.title));
        // The signed-in user starts with one unpaid invoice, as the payment nag test shows. The
        // win adds a second, taking the cache from 1 to 2.
        waitUntil("invoices", () -> InvoiceCache.getInstance().size() == 2);
        view(win, R.id.neutral_btn).performClick();
        waitForStarted(UnpaidInvoicesActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void upNowSliverScrollsToTheRemindedLot() throws Exception {
        openHome("ann@example.com", "secret123");
        published("open?lot=1004");
        View sliver = home.findViewById(R.id.reminder_banner_container);
        // A non-null tag marks the sliver as pointing at a lot. Half a second of looper time then
        // lets delayed work finish before visibility is read.
        waitUntil("sliver", () -> sliver.getTag() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, sliver.getVisibility());
        assertEquals(home.getString(R.string.up_now_tap_to_view), text(sliver, R.id.banner_txt));
        assertEquals(null, card(1004));
        sliver.performClick();
        // The loop allows at most 30 steps of 100 ms, which is 3 seconds, for the scroll to show
        // 1004 and the sliver to hide. It stops early once both hold.
        for (int i = 0; i < 30 && (card(1004) == null || sliver.getVisibility() != View.GONE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(card(1004) != null);
        assertEquals(View.GONE, sliver.getVisibility());
    }

    @Test
    public void anchoredReminderOpensLotThatTurnsLiveWhenBiddingStarts() throws Exception {
        // The anchored reminders row appears only with this variant. The finally block resets the
        // server and loads control("assets") straight into AssetManager, so the variant doesn't
        // stay on for later tests.
        control("assets?variants.anchored_reminders=true");
        try {
            openHome("ann@example.com", "secret123");
            View reminders = home.findViewById(R.id.reminders_sliver_container);
            waitUntil("reminder row", () -> reminders.isShown() && reminders.findViewById(R.id.reminder_sliver_text) != null);
            assertEquals("Silver Band Ring", text(reminders, R.id.reminder_sliver_text));
            ((View) reminders.findViewById(R.id.reminder_sliver_text).getParent()).performClick();
            LotActivity lot = Robolectric.buildActivity(LotActivity.class, waitForStarted(LotActivity.class)).setup().get();
            published("open?lot=1004");
            // The lot was opened before it went live, so its bid panel was hidden. When 1004
            // opens, the same activity shows the bid button at $2 without being reopened.
            waitUntil("live bid panel", () -> lot.findViewById(R.id.lot_details_bid_btn).isShown() && "Bid\n$2".equals(bidText(lot)));
        } finally {
            control("reset");
            AssetManager.getInstance().update(new JsonParser().parse(control("assets")).getAsJsonObject());
        }
    }

    @Test
    public void paymentNagTwoSecondsAfterStartOpensPayment() {
        openHome("ann@example.com", "secret123");
        // One unpaid invoice is already cached at start. The nag appears after two more seconds of
        // looper time.
        waitUntil("invoices", () -> InvoiceCache.getInstance().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DialogFragment nag = dialog(slotsFragment(), PaymentDialog.CLASS_NAME);
        assertEquals("Unpaid item", text(nag, R.id.title));
        // The nag can't be cancelled, so leaving it requires one of its buttons.
        assertTrue(!nag.isCancelable());
        view(nag, R.id.positive_btn).performClick();
        waitForStarted(PaymentFlowActivity.class);
    }

    @Test
    public void loggedOutBidSignsInInlineThenBids() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(RegistrationActivity.class);
        // Signed out, the splash starts RegistrationActivity. The home is therefore built straight
        // from getAuctionListIntent rather than from a started intent.
        home = Robolectric.buildActivity(NavigationActivity.class, NavigationActivity.getAuctionListIntent(app, null, null)).setup().get();
        waitUntil("live slots", () -> card(1001) != null);
        tapBid(1001);
        assertEquals("Tap to confirm\n$13", bidText(1001));
        // The sign-up popup appears after a delay, so the loop polls for up to 2 seconds in steps
        // of 100 ms.
        for (int i = 0; i < 20 && shadowOf(app).getLatestPopupWindow() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View signUp = shadowOf(app).getLatestPopupWindow().getContentView();
        signUp.findViewById(R.id.toggle_btn).performClick();
        ((TextView) signUp.findViewById(R.id.email_input)).setText("ann@example.com");
        ((TextView) signUp.findViewById(R.id.pwd_input)).setText("secret123");
        // After signing in through the popup, the pending bid is sent without another tap on the
        // card.
        signUp.findViewById(R.id.sign_up_btn).performClick();
        waitUntil("winning", () -> "Winning\n$13".equals(bidText(1001)));
        // The bidder is 101, the account entered in the popup, not a signed-out user.
        assertEquals("101", lot("1001").get("_bidder").getAsString());
    }

    @Test
    public void unpaidBidderIsToldToPayFirst() throws Exception {
        openHome("dan@example.com", "overdue123");
        tapBid(1002);
        tapBid(1002);
        DialogFragment unpaid = dialog(slotsFragment(), AlertDialogFragment.TAG);
        // The refused bid leaves the button back at "Bid\n$9" instead of the confirm state.
        assertEquals(home.getString(R.string.bid_error_unpaid), text(unpaid, R.id.message));
        assertEquals("Bid\n$9", bidText(1002));
        view(unpaid, R.id.positive_btn).performClick();
        waitForStarted(PaymentFlowActivity.class);
        // The stored price is still 8; the $9 on the button is only the next bid amount.
        assertEquals(8, lot("1002").get("_price").getAsInt());
    }

    @Test
    public void sellerBidRefusalIsAcknowledged() throws Exception {
        // This account sells lot 1003, so the server refuses its own-lot bid and the card returns
        // to its bid state.
        openHome("aurum@example.com", "seller123");
        tapBid(1003);
        tapBid(1003);
        DialogFragment refusal = dialog(slotsFragment(), AlertDialogFragment.TAG);
        assertEquals("You cannot bid on your own lot", text(refusal, R.id.message));
        assertEquals("Bid\n$41", bidText(1003));
    }
}
