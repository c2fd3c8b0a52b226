/*
 * A ScrollView that can bring a nested descendant into view. It adds up the descendant's left and
 * top offsets through each parent until it reaches this scroll view, then scrolls vertically so
 * that the descendant's top sits one padding below the visible top edge.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.tornerex.jewelry.R;

public class DeepScrollView extends ScrollView {

    public DeepScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeepScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepScrollView(Context context) {
        super(context);
    }

    public void scrollToView(View view) {

        Point point = new Point();
        accumulateOffset(view.getParent(), view, point);
        // For example, a view with top 40 inside a child whose top is 0 sums to y = 40, and with a
        // padding of 16 the scroll goes to 24.
        scrollTo(0, point.y - getResources().getDimensionPixelSize(R.dimen.single_padding));
    }

    // Sums the view's offsets up the hierarchy until this scroll view is reached
    private void accumulateOffset(ViewParent parent, View view, Point accumulator) {

        // Every ancestor in the chain is cast to ViewGroup, and recursion stops only on reaching
        // this view, so the view passed in must be a descendant of this scroll view.
        ViewGroup grandPa = (ViewGroup) parent;
        accumulator.x += view.getLeft();
        accumulator.y += view.getTop();
        if (grandPa != this)
            accumulateOffset(grandPa.getParent(), grandPa, accumulator);

    }
}
