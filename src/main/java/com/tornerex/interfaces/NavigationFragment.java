/*
 * Queries a host screen uses to set a fragment's title, scrolling, refresh, back and tab
 * behaviour.
 */
package com.tornerex.interfaces;

import android.content.Context;

public interface NavigationFragment {
    String getTitle(Context context);
    boolean isScrollable();
    boolean isRefreshable();
    boolean isBackEnabled();
    boolean isTabVisible();
}
