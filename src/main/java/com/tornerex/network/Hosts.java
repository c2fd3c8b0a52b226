/*
 * Static URL builders that read the scheme and host from SharedPreferencesUtil on every call, so a
 * changed host takes effect at once. The API, health and web bases all return the same site root.
 */
package com.tornerex.network;

import com.tornerex.utils.SharedPreferencesUtil;

import okhttp3.HttpUrl;

/**
 * Server addresses, built from the host and connection scheme that ConfigUtil stores. The host
 * may carry a port, e.g. "127.0.0.1:8080".
 */
public final class Hosts {

    /**
     * The site root, ending with "/", e.g. "https://marketplace.example/".
     */
    public static String getBaseUrl() {
        return SharedPreferencesUtil.getConnectionScheme() + "://" + SharedPreferencesUtil.getHost() + "/";
    }

    public static String getWebUrl() {
        return getBaseUrl();
    }

    /**
     * The API serves its JSON paths (lots/1.json, users/authenticate.json ...) from the site root.
     */
    public static String apiBaseUrl() {
        return getBaseUrl();
    }

    public static String healthBaseUrl() {
        return getBaseUrl();
    }

    /**
     * The host name alone, without scheme or port, as OkHttp reports it for a request.
     */
    public static String hostName() {
        return HttpUrl.parse(getBaseUrl()).host();
    }
}
