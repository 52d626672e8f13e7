/*
 * Keeps HTTP cookies in memory, in a map from a store URI to a set of cookies, and mirrors each
 * change into a private SharedPreferences file. The file's keys are the store URI, "|" and the
 * cookie name, and each value is the SerializableCookie hex text. The constructor rebuilds the map
 * from that file. Ages are tracked without creation times: expireStale subtracts the seconds since
 * the last refresh from every positive max-age, rewrites survivors, removes expired cookies and
 * records the current time. add and every lookup run it first.
 */
package com.elravo.fzmobile.task;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistentCookieStore implements CookieStore {

    private static final String AUTH_PREFS_NAME = "FunzayCookieStore";

    private static final String SEPARATOR = "|";

    private static final String AGE_REFRESH_KEY = "CookieAgeRefresh";

    private static final Logger LOG = Logger.getLogger("PersistentCookieStore");

    /**
     * One set per URI; duplicates are decided by HttpCookie.equals, not by name alone.
     */
    private Map<URI, Set<HttpCookie>> cookieMap;

    private SharedPreferences prefs;

    /**
     * Seconds since the epoch; 0 means no refresh was ever stored, and expireStale then skips
     * aging.
     */
    private long lastRefresh;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE);
        // Read before loadCookies, which ends with expireStale and ages cookies from this value.
        lastRefresh = prefs.getLong(AGE_REFRESH_KEY, 0);
        loadCookies();
    }

    private void loadCookies() {
        URI uri = null;
        HttpCookie cookie = null;
        this.cookieMap = new HashMap<>();
        Map<String, ?> all = prefs.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // This entry holds a long, so it must be skipped before the String cast below.
            if (AGE_REFRESH_KEY.equals(entry.getKey())) {
                continue;
            }
            // Only the text before the first "|" is parsed as the URI; the cookie's name comes
            // from the decoded value.
            String[] uriPath = entry.getKey().split("\\|", 2);
            try {
                uri = new URI(uriPath[0]);
                cookie = SerializableCookie.decode((String) entry.getValue());
                Set<HttpCookie> cookies = cookieMap.get(uri);
                if (cookies == null) {
                    cookies = new HashSet<>();
                    cookieMap.put(uri, cookies);
                }
                // decode returns null on a failed read, so such an entry adds no cookie, though
                // its URI still gets a set.
                if (cookie != null) {
                    cookies.add(cookie);
                }
            } catch (URISyntaxException e) {
                LOG.log(Level.SEVERE, "Failed to decode uri forom persistent cookie", e);
            }
        }
        expireStale();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        uri = toStoreUri(uri, cookie);
        Set<HttpCookie> cookies = cookieMap.get(uri);
        if (cookies == null) {
            cookies = new HashSet<>();
            cookieMap.put(uri, cookies);
        } else {
            // purge old cookie with the same name and that no longer match
            Iterator<HttpCookie> iter = cookies.iterator();
            while (iter.hasNext()) {
                HttpCookie old = iter.next();
                // Names are compared case-sensitively.
                if (old.getName().equals(cookie.getName())) {
                    // remove cookie
                    if (cookie.getDomain() == null && cookie.getPath() == null) {
                        // A new cookie without domain and path updates an existing same-name
                        // cookie in place. Only the value changes, so the old max-age and other
                        // attributes are kept, and expireStale is not run on this path.
                        if (cookie.getValue() != null && cookie.getValue().equals(old.getValue())) {
                            // most likely same cookie
                            return;
                        }
                        // refresh but same path and domain. set new cookie value
                        old.setValue(cookie.getValue());
                        saveCookie(uri, old);
                        return;
                    }
                    // Any other same-name cookie is dropped from memory only; its preference key
                    // has the same URI and name, so saveCookie below overwrites it.
                    iter.remove();
                }
            }
        }

        // Aging runs before the new cookie is added, so its fresh max-age is not reduced by time
        // that passed before it arrived.
        expireStale();
        cookies.add(cookie);
        saveCookie(uri, cookie);
    }

    private static URI toStoreUri(URI uri, HttpCookie cookie) {
        if (cookie.getDomain() != null)  {
            String domain = cookie.getDomain();
            // convert .domain.com to domain.com
            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }
            try {
                uri = new URI(uri.getScheme() == null ? "http" : uri.getScheme(), domain, cookie.getPath() == null ? "/" : cookie.getPath(), null);
            } catch (URISyntaxException e) {
                LOG.log(Level.SEVERE, "Failed to get uri forom persistent cookie", e);
            }
        }
        return uri;
    }

    private void saveCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        String encodedCookie = new SerializableCookie(cookie).encode();
        String key = uri.toString() + SEPARATOR + cookie.getName();
        prefsWriter.putString(key, encodedCookie);
        prefsWriter.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getCookiesFor(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        for (URI uri : cookieMap.keySet()) {
            cookies.addAll(getCookiesFor(uri));
        }
        return cookies;
    }

    private List<HttpCookie> getCookiesFor(URI uri) {
        // expireStale has just set lastRefresh to now, so delta below is normally zero or one
        // second; the loop mostly drops cookies that hasExpired already reports as expired.
        expireStale();
        long now = System.currentTimeMillis() / 1000;
        long then = lastRefresh;
        long delta = now - then;
        List<HttpCookie> retValue = new ArrayList<>();
        for (URI assignedUri : cookieMap.keySet()) {
            if (domainMatches(assignedUri.getHost(), uri.getHost()) &&
                    pathMatches(assignedUri.getPath(), uri.getPath())) {
                retValue.addAll(cookieMap.get(assignedUri));
            }
        }
        if (!retValue.isEmpty()) {
            List<HttpCookie> toRemove = new ArrayList<>();
            Iterator<HttpCookie> iter = retValue.iterator();
            while (iter.hasNext()) {
                HttpCookie cookie = iter.next();
                // Session cookies (-1) and max-age 0 are left as they are; Math.max keeps the
                // reduced age from going negative.
                if (cookie.getMaxAge() > 0) {
                    long age = Math.max(0, cookie.getMaxAge() - delta);
                    cookie.setMaxAge(age);
                }
                if (cookie.hasExpired()) {
                    toRemove.add(cookie);
                    iter.remove();
                }
            }
            // Expired cookies are removed under every matching key; a key that does not hold one
            // makes remove return false and change nothing.
            if (!toRemove.isEmpty()) {
                for (URI assignedUri : cookieMap.keySet()) {
                    if (domainMatches(assignedUri.getHost(), uri.getHost()) &&
                            pathMatches(assignedUri.getPath(), uri.getPath())) {
                        for (HttpCookie cookie : toRemove) {
                            remove(assignedUri, cookie);
                        }
                    }
                }
            }
        }

        return retValue;
    }

    private boolean domainMatches(String domain, String host) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * "/a" matches "/a" and "/a/b" but not "/ab"; "/a/" matches "/a/b". charAt(0) is reached only
     * when pathToMatch is longer than path, so it never reads past the end.
     */
    private boolean pathMatches(String path, String pathToMatch) {
        return pathToMatch.equals(path) ||
                (pathToMatch.startsWith(path) && path.endsWith("/")) ||
                (pathToMatch.startsWith(path) && pathToMatch.substring(path.length()).charAt(0) == '/');
    }

    /**
     * A copy, so callers cannot change the map's keys through it.
     */
    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<>(cookieMap.keySet());
    }

    /**
     * The preference entry is deleted only when the cookie was present in the in-memory set.
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = false;
        Set<HttpCookie> cookies = cookieMap.get(uri);
        if (cookies != null) {
            removed = cookies.remove(cookie);
        }
        if (removed) {
            deleteCookie(uri, cookie);
        }
        return removed;
    }

    private void deleteCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        prefsWriter.remove(uri.toString() + SEPARATOR + cookie.getName());
        prefsWriter.apply();
    }

    /**
     * The clear also removes AGE_REFRESH_KEY, while lastRefresh keeps its value until the next
     * expireStale.
     */
    @Override
    public synchronized boolean removeAll() {
        cookieMap.clear();
        clearPrefs();
        return true;
    }

    private void clearPrefs() {
        prefs.edit().clear().apply();
    }

    /**
     * Example: with lastRefresh 1000 and now 1060, a max-age of 100 becomes 40 and is saved. A
     * max-age of 50 becomes 0, which hasExpired reports as expired, so remove deletes the cookie.
     */
    private void expireStale() {
        long now = System.currentTimeMillis() / 1000;
        long then = lastRefresh;
        if (then > 0) {
            long delta = now - then;
            for(URI uri : cookieMap.keySet()) {
                // Expired cookies are collected and removed after the loop, so the set is not
                // changed while it is being iterated.
                ArrayList<HttpCookie> toRemove = new ArrayList<>();
                for (HttpCookie cookie : cookieMap.get(uri)) {
                    if (cookie.getMaxAge() > 0) {
                        long age = Math.max(0, cookie.getMaxAge() - delta);
                        cookie.setMaxAge(age);
                        if (cookie.hasExpired()) {
                            toRemove.add(cookie);
                        } else {
                            // Saving the reduced max-age means a later run, even after a restart,
                            // subtracts only the time since this refresh.
                            saveCookie(uri, cookie);
                        }
                    }
                }
                if (!toRemove.isEmpty()) {
                    for (HttpCookie cookie : toRemove) {
                        remove(uri, cookie);
                    }
                }
            }
        }

        // The timestamp is written on every call, even when no cookie changed.
        prefs.edit().putLong(AGE_REFRESH_KEY, now).apply();
        lastRefresh = now;
    }
}
