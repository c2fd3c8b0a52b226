package com.tornerex.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.tornerex.application.TornerexApplication;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers for laying out views by hand inside custom onLayout code.
 */
public class ViewUtils {
    private static int lastId = 0;
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Converts DP to pixels for a display metric independent of device size/density
     *
     * @param dp The dp value
     * @return The pixel value
     */
    public static float dpToPx(float dp) {
        // Uses the application's resources, so the density is the app-wide one, not that of a
        // particular view's context.
        DisplayMetrics metrics = TornerexApplication.getAppContext().getResources().getDisplayMetrics();
        // Scales by density: 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Layout a view at a specific point.
     *
     * @param child View to be laid out
     * @param x x point
     * @param y y point
     */
    public static void layoutAt(View child, int x, int y) {
        // No parent and no debug output; the child must already be measured.
        layoutChild(null, child, x, y, false);
    }

    /**
     * Layout a view at a sepcific point within the given parent container
     *
     * @param parent View parent
     * @param child View to be laid out
     * @param x x point
     * @param y y point
     * @param debug Debug the layout path
     */
    public static void layoutChild(View parent, View child, int x, int y, boolean debug) {
        // Right and bottom come from the measured size, so child.measure must have run first. An
        // unmeasured child gets a zero-size frame at (x, y).
        layoutChildBounds(parent, child, x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight(), debug);
    }

    /**
     * Layout a view within with boundaries of a parent container
     *
     * @param parent View parent
     * @param child View to be laid out
     * @param l left side boundary
     * @param t top boundary
     * @param r right side boundary
     * @param b bottom boundary
     * @param debug Debug the layout path
     */
    public static void layoutChildBounds(View parent, View child, int l, int t, int r, int b, boolean debug) {
        if (debug) {
            StringBuilder builder = new StringBuilder("VIEW LAYOUT ::");
            String viewId = getViewIdName(child);
            if (!TextUtils.isEmpty(viewId)) {
                builder.append(" id: ").append(viewId).append(",");
            }
            builder.append(" ").append(LoggerUtils.formatBounds(l, t, r, b));
            builder.append(" :: ").append(LoggerUtils.formatSize(child.getMeasuredWidth(), child.getMeasuredHeight()));

            if (parent != null) {
                builder.append(" :: parent");
                String parentViewId = getViewIdName(parent);
                if (!TextUtils.isEmpty(parentViewId)) {
                    builder.append(": ").append(parentViewId).append(", ");
                }
                builder.append(" :: ").append(LoggerUtils.formatSize(parent.getMeasuredWidth(), parent.getMeasuredHeight()));
            }

            // Each check only adds a warning to the log line; the layout below runs unchanged. A
            // negative width is printed as r - l, e.g. l=50, r=30 gives (-20).
            if (l > r) {
                builder.append(" ** ").append("right is to the left of left (").append(r - l).append(")");
            }
            if (t > b) {
                builder.append(" ** ").append("top is below bottom (").append(b - t).append(")");
            }
            if (l == r) {
                builder.append(" ** ").append("0 width layout");
            }
            if (t == b) {
                builder.append(" ** ").append("0 height layout");
            }
            if (l < 0) {
                builder.append(" ** ").append("off screen to left");
            }
            if (t < 0) {
                builder.append(" ** ").append("off screen to top");
            }
            // The right and bottom checks need the parent's measured size, so they are skipped
            // when parent is null.
            if (parent != null && r > parent.getMeasuredWidth()) {
                builder.append(" ** ").append("off screen to right");
            }
            if (parent != null && b > parent.getMeasuredHeight()) {
                builder.append(" ** ").append("off screen to bottom");
            }
            Logger.log(builder.toString());
        }
        child.layout(l, t, r, b);
    }

    public static String getViewIdName(View view) {
        // Both NO_ID (-1) and 0 count as no id.
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            // Ids made at runtime have no resource entry and throw NotFoundException; those also
            // give null.
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
