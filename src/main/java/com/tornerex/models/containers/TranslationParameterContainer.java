/*
 * Wraps a map of translation parameters that can only be created through the nested builder, since
 * the constructor is private. getParams never returns null.
 */
package com.tornerex.models.containers;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;

public class TranslationParameterContainer {

    private final Map<String, String> params;

    private TranslationParameterContainer(@Nullable Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        // unmodifiableMap wraps the builder's map without copying it, so later changes to that map
        // show through. When no map was set, a new empty ArrayMap is returned on each call.
        return params != null ? Collections.unmodifiableMap(params) : new ArrayMap<String, String>(0);
    }


    public static class TranslationParameterContainerBuilder {
        private Map<String, String> flatMap;

        public TranslationParameterContainer build() {
            return new TranslationParameterContainer(flatMap);
        }

        public TranslationParameterContainerBuilder setFlatMap(Map<String, String> flatMap) {
            this.flatMap = flatMap;
            return this;
        }
    }

}
