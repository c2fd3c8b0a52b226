/*
 * Test base for the payment screens. It keeps its own stack of activity controllers: each started
 * activity is set up and brought to the front while the one behind pauses, and back() tears down
 * the front and resumes the next. Helpers sign in, open home, wait for the toolbar bell and open
 * the pay flow. Others search the view tree by exact text or read the backend's JSON state. Before
 * each test the Braintree gateway is set up and the shared invoice cache emptied; afterwards every
 * open screen is destroyed, newest first.
 */
package com.tornerex.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.AppTestBase;
import com.tornerex.activities.EditProfileActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.UnpaidInvoicesActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ann signed in, the app started from its launcher; each next screen comes to the front as on a device. */
abstract class PayTestBase extends AppTestBase {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void gateway() throws Exception {
        braintreeFromStandIn();
        // InvoiceCache is a singleton, so clearing it stops invoices from an earlier test from
        // satisfying the count in bell().
        InvoiceCache.getInstance().clear();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** Brings the started activity to the front; the one behind pauses, as on a device. */
    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        // setup() takes the new activity through create, start and resume, so it is in front when
        // this returns.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The front activity has finished: the one behind gets its result (if it asked for one) and resumes. */
    protected <T extends Activity> T back(T behind, Intent started) {
        // The front is popped and destroyed before its result is read; the result code and intent
        // stay on its shadow.
        Activity front = screens.remove(screens.size() - 1).pause().stop().destroy().get();
        if (started != null) {
            // Delivered to behind as the answer to started; pass null when no result was asked
            // for.
            shadowOf(behind).receiveResult(started, shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
        }
        // Resumes the new top of the stack; popping the last screen leaves none, and this get then
        // throws.
        screens.get(screens.size() - 1).resume();
        return behind;
    }

    /** Another app (a browser, a wallet) comes to the front and goes again. */
    protected void pauseFront() {
        screens.get(screens.size() - 1).pause();
    }

    protected void resumeFront() {
        screens.get(screens.size() - 1).resume();
    }

    protected NavigationActivity home() {
        signIn("ann@example.com", "secret123");
        // The splash screen is built outside the stack, so closeScreens() leaves it; it only
        // serves to start home, whose intent is then shown.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return show(NavigationActivity.class, waitForStarted(NavigationActivity.class));
    }

    /** The bell in home's toolbar, once the invoices are in. */
    protected View bell(FragmentActivity activity, int count) {
        // Waits first for exactly count cached invoices, then for the bell button to be shown; a
        // count that differs from the data keeps the condition false.
        waitUntil("invoices", () -> InvoiceCache.getInstance().size() == count);
        waitUntil("bell", () -> bellView(activity).findViewById(R.id.purchaseCancellationReminderButton).isShown());
        return bellView(activity);
    }

    private static View bellView(FragmentActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_toolbar)).getMenu()
                .findItem(R.id.action_cancellable_purchase_count_down).getActionView();
    }

    /** Home, then the bell, which opens the pay flow of Ann's one unpaid invoice. */
    protected PaymentFlowActivity payFlow() {
        bell(home(), 1).findViewById(R.id.purchaseCancellationReminderButton).performClick();
        return flow();
    }

    /** Home, then the bell, which lists Ann's two unpaid invoices, then the one whose row shows the text. */
    protected PaymentFlowActivity payFlow(String row) {
        bell(home(), 2).findViewById(R.id.purchaseCancellationReminderButton).performClick();
        UnpaidInvoicesActivity list = show(UnpaidInvoicesActivity.class, waitForStarted(UnpaidInvoicesActivity.class));
        waitUntil("rows", () -> view(list.findViewById(android.R.id.list), row) != null);
        clickRow(list.findViewById(android.R.id.list), row);
        return flow();
    }

    private PaymentFlowActivity flow() {
        PaymentFlowActivity flow = show(PaymentFlowActivity.class, waitForStarted(PaymentFlowActivity.class));
        waitUntil("summary", () -> flow.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return flow;
    }

    /** Clicks the list row that shows the text. */
    protected static void clickRow(View list, String text) {
        // view() finds the label deep inside the row. Climbing parents to the list's direct child
        // gives the row, whose click the list handles; a text that is not shown makes v null and
        // this throws.
        View v = view(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown TextView under root whose text is exactly so, else null. */
    protected static TextView view(View root, String text) {
        // Hidden subtrees are skipped, so text only on an invisible view yields null; the search
        // is depth-first and the first match in child order wins.
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog fragment shown under the tag, once it is there. */
    protected DialogFragment dialog(FragmentManager fragments, String tag) {
        waitUntil(tag, () -> fragments.findFragmentByTag(tag) != null);
        return (DialogFragment) fragments.findFragmentByTag(tag);
    }

    protected static View dialogView(DialogFragment d) {
        return d.getDialog().getWindow().getDecorView();
    }

    /** The stand-in's record of the list entry whose key has the value. */
    protected static JsonObject stored(String list, String key, String value) {
        String state;
        try {
            // The whole state is fetched on each call, so the record reflects everything done so
            // far; failures become an AssertionError so callers need no throws clause.
            state = control("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (JsonElement e : new JsonParser().parse(state).getAsJsonObject().getAsJsonArray(list)) {
            // Every entry must have the key, and values compare as strings, so ids are passed as
            // text such as "7001"; null if nothing matches.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Home, then the profile screen as the drawer's profile row opens it, then its button. */
    protected Intent fromProfile(int button) {
        home();
        // Returns the next activity start queued on the application after the button's click.
        show(EditProfileActivity.class, EditProfileActivity.createIntent(app)).findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A finger swipe across the row, and the time its animation takes. */
    protected static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves 10 ms apart, each a tenth of the width further right, then the lift at 110 ms
        // on the right edge; for a 1000 px list, x runs 105, 205 and so on up to 1005.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 5 + list.getWidth() * i / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advances the main looper two seconds so the swipe's animation finishes before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
