/*
 * Keeps cookies for java.net HTTP handling in Android WebView's shared cookie store. put writes
 * each Set-Cookie or Set-Cookie2 value from a response into android.webkit.CookieManager, and get
 * reads that store back as one Cookie header. Neither override uses the superclass's own
 * CookieStore. The two-argument constructor only copies WebView cookies into a given store for the
 * URIs it already holds.
 */
package com.elravo.fzmobile.task;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebkitCookieManager extends CookieManager {
    private static final Logger logger = Logger.getLogger("HttpCookieManager");

    /**
     * context is not used; a null store makes CookieManager create its default in-memory store,
     * and the copy loop in the other constructor is skipped.
     */
    public WebkitCookieManager(Context context) {
        this(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public WebkitCookieManager(CookieStore store, CookiePolicy policy) {
        super(store, policy);
        if (store != null) {
            for (URI uri : store.getURIs()) {
                String cookie = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
                if (!TextUtils.isEmpty(cookie)) {
                    try {
                        for (HttpCookie parsed : HttpCookie.parse(cookie)) {
                            store.add(uri, parsed);
                        }
                    } catch (Exception exc) {
                        logger.log(Level.WARNING, "failed to parse webkit cookie", exc);
                    }
                }
            }
        }
    }

    @Override
    public void put(URI uri, Map<String, List<String>> headers) throws IOException {
        // Null or empty input is ignored without error.
        if (uri == null || headers == null || headers.size() == 0) {
            return;
        }
        String urlString = uri.toString();
        for (String headerKey : headers.keySet()) {
            // Keys are matched without regard to case; a null key, such as the status-line entry
            // in HttpURLConnection's header map, is skipped.
            if (headerKey != null && (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                for (String headerValue : headers.get(headerKey)) {
                    // Each raw value, attributes included, is stored by WebView's manager; the
                    // superclass store and cookie policy are not consulted.
                    android.webkit.CookieManager.getInstance().setCookie(urlString, headerValue);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // Unlike put, null input throws here.
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        Map<String, List<String>> cookies = new HashMap<>();
        // WebView returns all cookies for the url as one string, sent as a single Cookie header.
        String cookie = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
        if (!TextUtils.isEmpty(cookie)) {
            cookies.put("Cookie", Collections.singletonList(cookie));
        }
        return cookies;
    }
}
