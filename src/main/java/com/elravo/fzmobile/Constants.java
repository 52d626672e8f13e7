/*
 * Shared application constants: numeric and string settings, the production and RC host URIs,
 * numbered network and data error codes, and named page locations. Each URI constant is built from
 * a literal by parseUri when the class loads, and is null if the literal cannot be parsed.
 * Location wraps a page name as a comparable value object so that pages can be matched or used as
 * map keys.
 */
package com.elravo.fzmobile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Constants
{
    public static final int ANDROID_MIN_SUPPORTED_VERSION = 14;
    public static final String SHARED_PREFERENCES_DEFAULT_NAME = "default";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String FUNZAY_SENDER_ID = "YOUR_SENDER_ID";

    public static final int VERSION = 30308;

    /**
     * Word sizes in bits, so a detected architecture can be compared as 32 or 64.
     */
    public static final int ARCH_32_BIT = 32;
    public static final int ARCH_64_BIT = 64;

    public static final String GCM_SENDER_ID = "gcm_sender_id";
    public static final String NEWS_NUMBER = "news_number";

    public static final String INIT_INDEX_URL = "/gic4/";
    public static final URI HOST_URI_PRODUCTION = parseUri("https://mobile.example");
    public static final URI HOST_URI_RC = parseUri("http://rc.mobile.example");

    /**
     * Error codes are distinct integers from 1 to 8, so a caller can tell each failure kind apart
     * with a switch or an equality test.
     */
    public static final int ERROR_CODE_CONNECT_TIMEOUT = 1;
    public static final int ERROR_CODE_AUTHORIZE = 2;
    public static final int ERROR_CODE_HOST_NOT_FOUND = 3;
    public static final int ERROR_CODE_IO = 4;
    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 5;
    public static final int ERROR_CODE_SIGNATURE_DECRYPT = 6;
    public static final int ERROR_CODE_JSON_WRONG = 7;
    public static final int ERROR_CODE_DATA_WRONG = 8;

    /** Where push taps are confirmed: a setting, so that it can point at another server. */
    public static URI GCM_CLICK_CALLBACK_URI = parseUri("https://apipush.my.ru/event/open/");

    /**
     * Converts a literal into a URI during static initialisation, so a syntax error cannot stop
     * the class from loading.
     */
    private static URI parseUri(String uri)
    {
        try
        {
            return new URI(uri);
        }
        catch (URISyntaxException e)
        {
            // The log line leaves out both the input string and the exception, so a failure shows
            // only that some URI was rejected.
            Logger.getLogger("URI parser").log(Level.SEVERE, "Some error on parsing String to URI");
        }
        // Reached only when parsing fails, so the constant being initialised ends up null.
        return null;
    }

    /**
     * Pages are identified by dotted names such as "SUPPORT.FAQ". Any new Location with the same
     * name is equal to the matching preset instance.
     */
    public static class Location
    {
        public static final Location PAGE_SUPPORT_FAQ = new Location("SUPPORT.FAQ");
        public static final Location PAGE_SUPPORT_NEW = new Location("SUPPORT.NEW");
        public static final Location PAGE_SUPPORT_HISTORY = new Location("SUPPORT.HISTORY");
        public static final Location PAGE_GAMES = new Location("GAMES");
        public static final Location PAGE_NEWS_FEED = new Location("NEWS_FEED.INDEX");
        public static final Location PAGE_PROFILE = new Location("PROFILE");
        public static final Location PAGE_CLANS = new Location("CLANS");
        public static final Location PAGE_NEWS = new Location("NEWS.INDEX");
        public static final Location PAGE_EMPTY = new Location("INDEX");

        private final String name;

        public Location(String locationName)
        {
            name = locationName;
        }

        @Override
        public String toString()
        {
            return name;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Equality depends on the name alone, which keeps it consistent with hashCode below.
            return obj instanceof Location && name.equals(((Location)obj).name);
        }

        @Override
        public int hashCode()
        {
            // A null name hashes to 0.
            return name != null ? name.hashCode() : 0;
        }
    }
}
