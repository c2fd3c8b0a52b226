package com.tornerex.exceptions.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.exceptions.TornerexException;

/**
 * Wrapper exception for search-related errors that adds the current state of
 * {@link SearchParameterManager}, when given, to the message.
 */
public class SearchException extends TornerexException {
    private SearchException(String message) {
        super(message);
    }

    /**
     * The search state is appended only when searchParameters is non-null. Its toString output
     * follows the message, e.g. "msg SearchManagerState: ...".
     */
    public static SearchException withSearchState(@NonNull String message,
                                                  @Nullable SearchParameterManager searchParameters) {
        StringBuilder builder = new StringBuilder(message);

        if (searchParameters != null) {
            builder.append(" SearchManagerState: ").append(searchParameters.toString());
        }
        return new SearchException(builder.toString());
    }
}
