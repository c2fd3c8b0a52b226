package com.tornerex.interfaces;

import android.support.annotation.NonNull;

/**
 * Catalog click callback; time alone may be null, unlike the other arguments.
 */
public interface CatalogClickHandler {
    interface CatalogListClickHandler {

        /**
         * This callback fires when a catalog item is clicked.
         */
        void onCatalogClick(@NonNull String catalogType, @NonNull String key, @NonNull String title, String time);
    }
}
