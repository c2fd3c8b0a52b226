/*
 * Wraps Uri.Builder to append query parameters, swapping a parameter name or value for a shorter
 * alias when one is registered. Aliases live in two static maps shared by every instance, seeded
 * in the static initializer and extended through the register methods. appendParam returns this
 * for chaining, and build appends a fixed z=z parameter before producing the Uri.
 */
package com.tornerex.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This builds a Uri like a normal Uri builder but adds a mechanism for applying aliases to
 * keys and values of query params.
 */
public class ShorthenedUriBuilder {
    private Uri.Builder builder;

    /**
     * Both maps are static and shared by every instance; registering the same name again replaces
     * the earlier alias.
     */
    private static final Map<String, String> paramAliases = new HashMap<>();
    private static final Map<String, String> valueAliases = new HashMap<>();

    static {
        registerParamAlias("source", "s");
        registerParamAlias("campaign", "c");
        registerParamAlias("ad_group", "ag");
        registerValueAlias("android", "a");
    }

    public static void registerParamAlias(String paramName, String paramAlias) {
        paramAliases.put(paramName, paramAlias);
    }

    /**
     * The map is keyed by the full parameter value, whatever the argument names say; appendParam
     * looks the value string up here.
     */
    public static void registerValueAlias(String paramName, String paramAlias) {
        valueAliases.put(paramName, paramAlias);
    }

    public ShorthenedUriBuilder(String uriString) {
        this(Uri.parse(uriString));
    }

    public ShorthenedUriBuilder(Uri uri) {
        this(uri.buildUpon());
    }

    public ShorthenedUriBuilder(Uri.Builder builder) {
        this.builder = builder;
    }

    /**
     * Each call appends another z=z, so building twice from one instance yields two such
     * parameters.
     */
    public Uri build() {
        // Append the fixed "z" parameter before building
        builder.appendQueryParameter("z", "z");

        return builder.build();
    }

    public ShorthenedUriBuilder appendParam(String paramName, String paramValue) {
        // A null or empty name or value is skipped silently; for example, appendParam("source",
        // "") adds nothing.
        if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)) {
            // Apply explicitly registered aliases to param name and value
            if (paramAliases.containsKey(paramName)) {
                paramName = paramAliases.get(paramName);
            }
            // With the defaults, ("source", "android") is appended as s=a.
            if (valueAliases.containsKey(paramValue)) {
                paramValue = valueAliases.get(paramValue);
            }

            String encodedParamName = null;
            String encodedParamValue = null;
            try {
                // The encoded strings only confirm that UTF-8 encoding succeeded. The builder gets
                // the aliased raw strings and encodes them itself.
                encodedParamName = URLEncoder.encode(paramName, "UTF-8");
                encodedParamValue = URLEncoder.encode(paramValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            }

            if (!TextUtils.isEmpty(encodedParamName) && !TextUtils.isEmpty(encodedParamValue)) {
                builder.appendQueryParameter(paramName, paramValue);
            }
        }

        return this;
    }
}
