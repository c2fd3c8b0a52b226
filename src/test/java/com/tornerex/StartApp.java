/*
 * Runs the app from SplashActivity: after each screen is set up, it waits up to 3 seconds for the
 * next started activity and builds that one with its intent. Once a window passes with no start,
 * or a start with no component arrives, the last built activity is the settled screen. Its visible
 * texts, and those of any showing DialogFragment, are printed by a depth-first view walk, and its
 * decor view is drawn into a bitmap and saved as PNG.
 */
package com.tornerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

/**
 * The README's start, not a test (its name keeps it out of the test run): the stand-in server (AppTestBase), then
 * SplashActivity under Robolectric, followed through every screen the app starts until it settles; prints that
 * screen's activity and visible texts and writes its window to a PNG (-Dstart.png, default target/start-screen.png).
 * -Dstart.signin=EMAIL:PASSWORD signs in first, leaving the session a sign-in leaves.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.signin", "");
        if (account.contains(":")) {
            signIn(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        do {
            // Each screen gets its own 3-second window; a start within it ends the wait early.
            long settled = System.currentTimeMillis() + 3000;
            // The condition also takes the started intent off the queue, so each intent is handled
            // once.
            waitUntil("the app to settle", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                    || System.currentTimeMillis() > settled);
            // An intent with no component ends the loop without being built, and it is still shown
            // in the printout below.
            if (next[0] != null && next[0].getComponent() != null) {
                // Built with the started intent so the new activity gets its extras; the previous
                // screen is neither finished nor destroyed here.
                screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                        .asSubclass(Activity.class), next[0]).setup().get();
            }
        } while (next[0] != null && next[0].getComponent() != null);

        // next[0] is non-null here only when the loop ended on a start with no component.
        System.out.println("Screen: " + screen.getClass().getName() + (next[0] != null ? " (then opens " + next[0] + ")" : ""));
        View window = screen.getWindow().getDecorView();
        printTexts(window);
        // A dialog has its own window outside the activity's decor view, so showing dialog
        // fragments are walked separately.
        if (screen instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    System.out.println("Dialog " + f.getClass().getSimpleName() + ":");
                    printTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
        // Sized to the decor view's laid-out size; createBitmap throws if either is 0.
        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(png));
        String file = System.getProperty("start.png", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window (" + window.getWidth() + "x" + window.getHeight() + "): " + file);
    }

    /**
     * A hidden view prunes its whole subtree; a TextView is printed only when its text is
     * non-empty and part of it lies on screen, as getGlobalVisibleRect reports.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())
                && view.getGlobalVisibleRect(new Rect())) {
            // Newlines become " / " so that each text stays on one output line.
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        // The instanceof check in the loop condition gives views that are not groups zero
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
